/*
 * Lets the user pick episodes of one course and queue them for download. initWidget shows storage
 * usage from BlockHelper, parses the course JSON passed in the "dataString" intent extra into
 * Episode beans and binds them to an EpisodeAdapter. Selection state lives in the adapter's static
 * map keyed by position. Row clicks and the select-all button write it, and the confirm button
 * reads it. That button queues one DownloadTask per selected episode, tagged with the course id
 * parsed from the JSON, and then closes the screen.
 */
package cn.com.calvonix.mlearn.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.EpisodeAdapter;
import cn.com.calvonix.mlearn.bean.Episode;
import cn.com.calvonix.mlearn.utils.BlockHelper;
import cn.com.calvonix.mlearn.utils.DownloadTaskHelper;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.EpisodeViewHolder;

import com.xckevin.download.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Download Select Activity
 *
 */
public class CourseDownloadSelActivity extends AbstractActivity {
	@BindView(id = R.id.selectDownloadList, click = false)
	private ListView sdSelectDownloadList;
	@BindView(id = R.id.sdAvailableBlocks, click = false)
	private TextView sdAvailableBlocks;
	@BindView(id = R.id.sd_progressbar, click = false)
	private ProgressBar sdProgressbar;

	@BindView(id = R.id.selectAll, click = true)
	private Button sdSelectAll;
	@BindView(id = R.id.sureDownload, click = true)
	private Button sdSureDownload;

	@BindView(id = R.id.top_title, click = false)
	private TextView sdTitle;
	@BindView(id = R.id.btnBack, click = true)
	private Button sdCourseBack;
	@BindView(id = R.id.btnGoToCache, click = true)
	private Button sdGoToCache;

	/**
	 * Set by parseData; every queued task is tagged with it.
	 */
	private String courseId;// 课程ID
	/**
	 * List indexes match adapter positions, which are the keys of the selection map.
	 */
	ArrayList<Episode> listData = new ArrayList<Episode>();
	private EpisodeAdapter episodeAdapter;
	/**
	 * Tracks the select-all button's state, which decides its label and whether every entry is set
	 * or cleared.
	 */
	private boolean hasSelAll = false;
	private KJHttp kjh;

	@Override
	public void setRootView() {
		setContentView(R.layout.course_download_select_layout);
	}

	/**
	 * http delay config and initial.
	 */
	private void initHttp() {
		HttpConfig config = new HttpConfig();
		// The current hour of day; an unparsable value falls back to 0.
		int hour = StringUtils.toInt(StringUtils.getDataTime("HH"), 0);
		// Hours 13 to 21 get a cache time of 10 and all other hours get 300; at hour 12 the strict
		// comparison fails, so 300 is used.
		if (hour > 12 && hour < 22) {
			config.cacheTime = 10;
		} else {
			config.cacheTime = 300;
		}
		config.useDelayCache = true;
		kjh = new KJHttp(config);
	}

	/**
	 * Activity Event Control
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.btnBack) {
			finish();
			overridePendingTransition(0, R.anim.activity_close);
		} else if (v.getId() == R.id.sureDownload) {
			List<Episode> downloadList = new ArrayList<Episode>();
			// Walks every position, because the selection map is keyed by list index.
			for (int i = 0; i < listData.size(); i++) {
				if (EpisodeAdapter.getIsSelected().get(i)) {
					Episode e = (Episode) episodeAdapter.getItem(i);
					downloadList.add(e);

					KJLoger.log("addDownloadTask courseId:", courseId);

					// 添加一个下载任务
					DownloadManager.getInstance().addDownloadTask(
							DownloadTaskHelper.getSimpleTask(courseId, e.getPlay_url(), e.getName(), e.getEpisode_id()),
							new CourseDownloadManager());
				}
			}

			// The toast depends only on whether anything was selected; the screen closes in both
			// cases.
			if (downloadList.size() == 0) {
				Toast.makeText(this, getResources().getString(R.string.noSelError), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.addDownloadSuccess), Toast.LENGTH_SHORT).show();
			}
			episodeAdapter.notifyDataSetChanged();
			this.finish();
		} else if (v.getId() == R.id.selectAll) {
			if (!hasSelAll) {
				hasSelAll = true;
				sdSelectAll.setText(getResources().getString(R.string.cancelSelectAll));
				// Writes an explicit true or false for every position, so the confirm loop finds
				// an entry for each row afterwards.
				for (int i = 0; i < listData.size(); i++) {
					EpisodeAdapter.getIsSelected().put(i, true);
				}
			} else {
				hasSelAll = false;
				sdSelectAll.setText(getResources().getString(R.string.selectAll));
				for (int i = 0; i < listData.size(); i++) {
					EpisodeAdapter.getIsSelected().put(i, false);
				}
			}
			episodeAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.btnGoToCache) {
			// Opens the cache manager screen without closing this one.
			showActivity(this, CourseDownloadManager.class);
		}
	}

	/**
	 * Initial
	 */
	@Override
	public void initWidget() {
		super.initWidget();
		BlockHelper bh = new BlockHelper(this);
		Map<String, String> param = new HashMap<String, String>();
		// The map is read for totalStr, availStr and progress; progress must be an integer string,
		// or parseInt throws.
		param = bh.getMeBlock();

		sdTitle.setText(getResources().getString(R.string.addDownloadActyTitle));
		sdAvailableBlocks
				.setText(getResources().getString(R.string.countText) + param.get("totalStr").toString()
						+ getResources().getString(R.string.availText) + param.get("availStr").toString()
						+ getResources().getString(R.string.canbeUseText));
		sdProgressbar.setProgress(Integer.parseInt(param.get("progress").toString()));
		// The course JSON comes from the "dataString" extra; missing or malformed data gives an
		// empty or partial list together with a toast.
		listData = parseData(getIntent().getStringExtra("dataString"));
		episodeAdapter = new EpisodeAdapter(CourseDownloadSelActivity.this, listData, true, sdSelectDownloadList);
		sdSelectDownloadList.setAdapter(episodeAdapter);
		sdSelectDownloadList.setOnItemClickListener(new ItemClickListener());
		initHttp();
	}

	/**
	 * One episode of the course JSON; the numeric fields default to 0.
	 */
	public static Episode parseEpisode(JSONObject obj) throws JSONException {
		Episode e = new Episode();
		// The four string fields are required, and getString throws JSONException when any of them
		// is missing.
		e.setContent_format(obj.getString("content_format"));
		e.setName(obj.getString("name"));
		e.setEpisode_id(obj.getString("id"));
		e.setPlay_url(obj.getString("play_url"));
		e.setEpisode_length(obj.optDouble("episode_length", 0D));
		e.setPercent(obj.optDouble("percent", 0D));
		e.setProgress(obj.optInt("progress", 0));
		e.setStatus(obj.optInt("status", 0));
		return e;
	}

	/**
	 * Episode code list
	 *
	 * @param dataString
	 */
	public ArrayList<Episode> parseData(String dataString) {
		ArrayList<Episode> episodeList = new ArrayList<Episode>();
		// Empty input only shows a toast and returns an empty list.
		if (Util.isEmpty(dataString)) {
			Toast.makeText(this, R.string.server_callback_none, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject json = new JSONObject(dataString);
				// The course id is read before the episodes, so it stays set even if a later
				// episode fails to parse.
				courseId = json.getString("id");
				JSONArray eArray = json.getJSONArray("episodes");
				// The catch sits outside this loop: a failing episode stops parsing, but episodes
				// already added stay in the returned list.
				for (int i = 0; i < eArray.length(); i++) {
					episodeList.add(parseEpisode(eArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		return episodeList;
	}

	/**
	 * List Item Click listener
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's check box is reached through the view holder stored as the view's tag.
			EpisodeViewHolder holder = (EpisodeViewHolder) view.getTag();
			holder.item_cb.toggle();
			// Records the toggled state under this position, the same key the confirm button
			// reads.
			EpisodeAdapter.getIsSelected().put(position, holder.item_cb.isChecked());
			episodeAdapter.notifyDataSetChanged();
		}
	}
}
