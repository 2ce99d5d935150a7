/*
 * Lists cached course downloads grouped by course and lets the user select and delete them.
 * reflushList is the single refresh path: parseDataByKey reads every task from the DownloadManager
 * singleton, groups per-task detail maps by course id into childMap, and loads the matching Course
 * rows from KJDB into coursesAry. That array is parsed into Course beans and handed, with
 * childMap, to a fresh adapter. Edit mode, the select-all flag and the delete list delList are
 * activity state shared by the click handlers. The DownloadListener callbacks only log, except a
 * failed download, which is cancelled and removed.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.DownloadCoursesAdapter;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.utils.JSONHelper;
import cn.com.calvonix.mlearn.utils.ParseFolderJSONHelper;

import com.xckevin.download.DownloadListener;
import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 课程下载管理画面.
 *
 */
public class CourseDownloadManager extends AbstractActivity implements
		DownloadListener {
	@BindView(id = R.id.downloadCoursesListView, click = false)
	private ListView dCoursesListView;
	/**
	 * Rebuilt on every refresh from coursesAry, giving one Course per course that has at least one
	 * task and a stored row whose JSON parses.
	 */
	private ArrayList<Course> dCoursesListData = new ArrayList<Course>();// 课程列表数据
	private DownloadCoursesAdapter dCustomBaseAdapter;
	@BindView(id = R.id.btnBack, click = true)
	private Button dCourseBack;

	@BindView(id = R.id.btnEdit, click = true)
	private Button dBtnEdit;
	@BindView(id = R.id.selectAll, click = true)
	private Button dSelectAll;
	@BindView(id = R.id.sureDeleteDownload, click = true)
	private Button dSureDeleteDownload;
	@BindView(id = R.id.dtools, click = false)
	private LinearLayout dToolsLy;

	/**
	 * Created in initWidget; parseDataByKey queries it, so no refresh may run before initWidget.
	 */
	private KJDB kjdb;// 数据库操作

	/**
	 * Keyed by course id; each value holds one map per download task with its path, sizes, speed,
	 * status, mime type, name, id, the DownloadTask itself under "downloadTask", and the
	 * select-all flag. Replaced on each parseDataByKey call.
	 */
	private Map<String, List<HashMap<String, Object>>> childMap = new HashMap<String, List<HashMap<String, Object>>>();
	private final Course data = new Course();
	/**
	 * JSON objects of the cached courses, parsed from each stored Course row's JSON text and
	 * rebuilt on each parse.
	 */
	private JSONArray coursesAry = new JSONArray();
	/**
	 * Tasks chosen for deletion; filled by selectAll or addToDeleteCache and emptied after a
	 * confirmed delete.
	 */
	private List<DownloadTask> delList = new ArrayList<DownloadTask>(); // 待删除列表

	/**
	 * Passed as the adapter's visiblecheck flag when the list is refreshed after a delete or a
	 * select-all.
	 */
	private boolean isEdit = false; // 是否编辑模式
	private boolean hasSelAll = false; // 是否选择了全选

	@Override
	public void setRootView() {
		setContentView(R.layout.download_courses_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		kjdb = KJDB.create();
		// The first load hides the selection controls.
		reflushList(false);
	}

	/**
	 * 通过条件解析data.
	 */
	public void parseDataByKey() {
		// Read anew on each call, so every refresh reflects the manager's current task list.
		List<DownloadTask> dList = DownloadManager.getInstance()
				.getAllDownloadTask();
		// Used as a set of distinct course ids, so a course with several tasks appears once in the
		// query.
		Map<String, String> dMap = new HashMap<String, String>();
		childMap = new HashMap<String, List<HashMap<String, Object>>>();
		coursesAry = new JSONArray();
		/** 遍历正在下载缓存列表 **/
		for (DownloadTask dt : dList) {
			dMap.put(dt.getCourseId(), dt.getCourseId());
			/** 添加章节 **/
			List<HashMap<String, Object>> cList;
			if (childMap.get(dt.getCourseId()) == null)
				cList = new ArrayList<HashMap<String, Object>>();
			else
				cList = childMap.get(dt.getCourseId());
			// One row map per task, appended to its course's list in childMap.
			HashMap<String, Object> cm = new HashMap<String, Object>();
			cm.put("savePath", dt.getDownloadSavePath());
			cm.put("totalSize", dt.getDownloadTotalSize());
			cm.put("finishedSize", dt.getDownloadFinishedSize());
			cm.put("speed", dt.getDownloadSpeed());
			cm.put("status", dt.getStatus());
			cm.put("mimeType", dt.getMimeType());
			cm.put("name", dt.getName());
			cm.put("id", dt.getId());
			cm.put("downloadTask", dt);
			// Copies the current select-all flag into each task's map.
			cm.put("selectAll", hasSelAll);
			cList.add(cm);
			childMap.put(dt.getCourseId(), cList); // 填充组内item
		}

		String whereStr = "";
		for (String key : dMap.keySet()) {
			// 转义单引号，防止拼接的SQL被破坏
			whereStr += "'" + String.valueOf(key).replace("'", "''") + "',";
		}
		if (whereStr != "") {
			// Drops the trailing comma: with ids c1 and c2 the loop leaves 'c1','c2', and this
			// trims it to 'c1','c2'. With no tasks, whereStr still holds the initial literal and
			// is not trimmed.
			whereStr = whereStr.substring(0, whereStr.length() - 1);
		}
		KJLoger.log("parseDataByKey:", whereStr);
		// Only courses that have a task and a stored row come back; a task whose course has no row
		// keeps its childMap entry but gets no list row.
		List<Course> clist = kjdb.findAllByWhere(Course.class,
				" course_id in ( " + whereStr + " )");
		KJLoger.log("parseDataByKey clist:", "--->" + clist.size());
		for (Course c : clist) {
			try {
				// A row whose stored JSON fails to parse is logged and skipped, so that course
				// gets no list row.
				coursesAry = JSONHelper.addJsonObjectToArray(coursesAry,
						new JSONObject(c.getCourseJson()));
			} catch (JSONException e) {
				KJLoger.log("parseDataByKey JSONException:", e.toString());
			}
		}
	}

	/**
	 * 刷新列表
	 *
	 * @param visiblecheck
	 */
	public void reflushList(boolean visiblecheck) {
		// Must run first, because the adapter below is built from the childMap and coursesAry it
		// rebuilds.
		parseDataByKey();
		dCoursesListData = new ArrayList<Course>();
		dCoursesListData = ParseFolderJSONHelper.parseDCoursesJsonToList(
				coursesAry, dCoursesListData);
		// A new adapter is made on each refresh rather than the old one being updated, carrying
		// the check-box visibility and select-all flags.
		dCustomBaseAdapter = new DownloadCoursesAdapter(this, dCoursesListData,
				childMap, visiblecheck, hasSelAll);
		dCoursesListView.setAdapter(dCustomBaseAdapter);
		KJLoger.log("dCoursesListData:", "--->" + dCoursesListData.size());
		dCustomBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnEdit) {
			// The button's current label decides the mode: the edit label switches to edit mode
			// with check boxes and the tool bar shown, and any other label switches back.
			if (dBtnEdit.getText().equals(getResources().getString(R.string.edit))) {
				isEdit = true;
				reflushList(true);
				dBtnEdit.setText(getResources().getString(R.string.cancelEdit));
				dToolsLy.setVisibility(View.VISIBLE);
			} else {
				isEdit = false;
				reflushList(false);
				dBtnEdit.setText(getResources().getString(R.string.edit));
				dToolsLy.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.sureDeleteDownload) {
			// Nothing happens when no task is selected; otherwise deletion waits for the confirm
			// dialog.
			if (delList.size() > 0) {
				ViewInject.create().getExitDialog(this,
						getResources().getString(R.string.dSureDeleteCatchCoursesText),
						new DialogInterface.OnClickListener() { // 按钮的监控事件
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								for (int i = 0; i < delList.size(); i++) {
									DownloadTask task = delList.get(i);
									DownloadManager dm = DownloadManager.getInstance();
									// Each task's transfer is cancelled before the manager deletes
									// its record.
									dm.cancelDownload(task);
									dm.deleteByDownloadTask(task);
									reflushList(isEdit);
								}
								// Cleared after the loop so a later delete does not repeat these
								// tasks.
								delList.clear();
							}
						});
			}
		} else if (v.getId() == R.id.selectAll) {
			// Select-all switches to edit mode so that the refresh below shows the check boxes.
			isEdit = true;
			if (hasSelAll) {
				hasSelAll = false;
				dSelectAll.setText(getResources().getString(R.string.selectAll));
			} else {
				hasSelAll = true;
				dSelectAll.setText(getResources().getString(R.string.cancelSelectAll));
			}
			// Walks the childMap from the previous refresh, before reflushList replaces it with
			// rows carrying the new flag.
			selectAll(hasSelAll);
			reflushList(isEdit);
		}
	}

	/**
	 * 执行全选动作.
	 *
	 * @param selectAll
	 */
	public void selectAll(boolean selectAll) {
		// With no tasks listed, delList is left unchanged.
		if (childMap.size() > 0) {
			Iterator<Map.Entry<String, List<HashMap<String, Object>>>> entries = childMap
					.entrySet().iterator();
			if (selectAll) {
				while (entries.hasNext()) {
					Map.Entry<String, List<HashMap<String, Object>>> entry = entries
							.next();
					List<HashMap<String, Object>> list = entry.getValue();
					for (int i = 0; i < list.size(); i++) {
						addToDeleteCache((DownloadTask) list.get(i).get(
								"downloadTask")); // 添加到全选列表.
					}
				}
			} else {
				while (entries.hasNext()) {
					Map.Entry<String, List<HashMap<String, Object>>> entry = entries
							.next();
					List<HashMap<String, Object>> list = entry.getValue();
					for (int i = 0; i < list.size(); i++) {
						removeToDeleteCache((DownloadTask) list.get(i).get(
								"downloadTask")); // 从全选列表中移除.
					}
				}
			}
		}
	}

	/**
	 * 退出.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly on key down.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 下载监听开始.
	 */
	@Override
	public void onDownloadStart(DownloadTask task) {
		KJLoger.log("onDownloadStart:", "onDownloadStart");
	}

	@Override
	public void onDownloadUpdated(DownloadTask task, long finishedSize,
			long trafficSpeed) {
		KJLoger.log("onDownloadUpdated:", "onDownloadUpdated");
	}

	/**
	 * 添加到删除列表.
	 *
	 * @param dt
	 */
	public void addToDeleteCache(DownloadTask dt) {
		delList.add(dt);
	}

	/**
	 * 从删除列表中删除.
	 *
	 * @param dt
	 */
	public void removeToDeleteCache(DownloadTask dt) {
		// Walks the whole list, so every entry equal to dt is removed and not just the first.
		Iterator<DownloadTask> iter = delList.iterator();
		while (iter.hasNext()) {
			DownloadTask s = iter.next();
			if (s.equals(dt))
				iter.remove();
		}
	}

	@Override
	public void onDownloadPaused(DownloadTask task) {
		KJLoger.log("onDownloadPaused:", "onDownloadPaused");
	}

	@Override
	public void onDownloadResumed(DownloadTask task) {
		KJLoger.log("onDownloadResumed:", "onDownloadResumed");
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {
		KJLoger.log("onDownloadSuccessed:", "onDownloadSuccessed");
	}

	@Override
	public void onDownloadCanceled(DownloadTask task) {
		KJLoger.log("onDownloadCanceled:", "onDownloadCanceled");
	}

	@Override
	public void onDownloadFailed(DownloadTask task) {
		// A failed task is cancelled and removed from the manager, so it drops out of the next
		// refresh.
		DownloadManager dm = DownloadManager.getInstance();
		dm.cancelDownload(task);
		dm.deleteByDownloadTask(task);
		KJLoger.log("onDownloadFailed:", "onDownloadFailed");
	}

	@Override
	public void onDownloadRetry(DownloadTask task) {
		KJLoger.log("onDownloadRetry:", "onDownloadRetry");
	}
}
