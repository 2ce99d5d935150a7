/*
 * Searches courses by name and keeps a history of the queries in the "history_strs" preferences
 * under "history", stored as one string joined by "~,~", newest first, with the clear-history
 * entry last. initWidget loads that history into the drop-down of the search box, wires its
 * clear-history row and the keyboard action, reads ck and protocol_host, and sets up the
 * pull-to-refresh list. doSearch, started from the keyboard or the search button, checks the text,
 * hides the keyboard, calls searchCourseData and then records the query. searchCourseData sends
 * the query as a JSON body and as a URL parameter, and a good reply replaces sCoursesListData and
 * is drawn through reFlushFolderList. Tapping a result opens CourseActivity.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.CoursesListAdapter;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.ParseFolderJSONHelper;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.MyAutoCompleteTextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 搜索页面
 * 
 */
public class SearchActivity extends AbstractActivity {

	// 返回键Button
	@BindView(click = true, id = R.id.btnBack)
	private Button sBack;

	/**
	 * Uses the default configuration, unlike the course list page.
	 */
	private KJHttp kjh = new KJHttp(); //kjframe框架封装的http请求
	private SharedPreferences settings;
	private String ck,protocol_host;

	/**
	 * Added to the JSON body when not empty; the URL always carries the literal "1".
	 */
	private String mlearn = "1"; // 课程类型参数
	
	// 课程列表
	@BindView(id = R.id.searchCoursesListView)
	private PullToRefreshListView sSearchCoursesListView;
	ListView sCoursesListView;

	// 课程列表数据
	private ArrayList<Course> sCoursesListData = new ArrayList<Course>();

	// 课程列表适配器
	private CoursesListAdapter sCustomBaseAdapter;

	// 搜索按钮
	@BindView(click = true, id = R.id.btnSearch)
	private Button sBtnSearch;

	// 搜索输入框
	@BindView(id = R.id.searchText)
	private MyAutoCompleteTextView sSearchText;
	
	/**
	 * Text of the last submitted search; pull-to-refresh reuses it, so it is null until the first
	 * search.
	 */
	private String searchStr;
	
	/**
	 * Built only in initWidget, so queries saved later show in the drop-down only when the page is
	 * opened again.
	 */
	private ArrayAdapter<String> adapter_history;
	
	/**
	 * Kept for the dialog, because inside the listeners this is the listener.
	 */
	private Context context;

	// 加载布局
	@Override
	public void setRootView() {
		setContentView(R.layout.search_layout);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		/**
		 * 加载历史搜索记录
		 * */
		sSearchText.setThreshold(1);
		context = this;
		// Default when nothing is stored yet: only the clear-history entry. split drops the
		// trailing empty piece, so "java~,~" plus that entry gives two items.
		String save_history = "清除历史记录~,~";
		SharedPreferences sp = getSharedPreferences("history_strs",
				Context.MODE_PRIVATE);
		save_history = sp
				.getString("history", save_history);
		String[] hisArrays = save_history.split("~,~");
		adapter_history = new ArrayAdapter<String>(this,
                R.layout.search_history_dropdown_layout, hisArrays);
		// Only the newest 10 entries are offered, followed by the clear-history item, which is
		// stored last.
		if(hisArrays.length > 11) {
			String[] newArrays = new String[11];
			System.arraycopy(hisArrays, 0, newArrays, 0, 10);
			// For example, with 13 stored items the drop-down gets items 0 to 9 plus item 12,
			// eleven rows in all.
			newArrays[10] = hisArrays[hisArrays.length - 1];
			
	    	adapter_history = new ArrayAdapter<String>(this,
	    			R.layout.search_history_dropdown_layout, newArrays);
		}
    	sSearchText.setAdapter(adapter_history);

    	sSearchText.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			// Read once when the listener is made; only sp is used later, to write.
			SharedPreferences sp = getSharedPreferences("history_strs",
					Context.MODE_PRIVATE);
			String save_history = sp
					.getString("history", "清除历史记录~,~");
			String[] hisArrays = save_history.split("~,~");

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The last row the drop-down shows is the clear-history item. The box is emptied
				// and, after confirmation, history is reset to that entry alone.
				if(adapter_history.getCount() -1 == arg2){
					sSearchText.setText("");
					//弹出是否删除所有搜索记录对话框
					ViewInject.create().getExitDialog(context, getResources().getString(R.string.sSureClearnSearchHis),
							  new DialogInterface.OnClickListener(){
								  @Override
								  public void onClick(DialogInterface arg0, int arg1) {
									  // commit writes at once, but the drop-down adapter is not
									  // rebuilt, so old rows stay visible until the page is opened
									  // again.
									  sp.edit().putString("history", "清除历史记录~,~").commit();
									}
							  });
					
				 }
			}
    	} );
    	
    	/**
		 * 搜索内容
		 * */
    	
    	sSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){  
    	    
    	    @Override  
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
    	        // Only IME_ACTION_UNSPECIFIED starts a search; returning false leaves the key to
    	        // the default handling too.
    	        switch(actionId){  
    	            case EditorInfo.IME_ACTION_UNSPECIFIED:
						doSearch();
    	                break;  
    	        }  
    	        return false;  
    	    }  
    	}); 

		// 获取本地缓存的方法，用于公共参数的获取（如：ck）
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);

		// 初始化PullRefreshView
		initPullRefreshView();

		// sCoursesListView is set inside initPullRefreshView, so this line must come after it.
		sCoursesListView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 启动搜索服务
	 */
	public void searchCourseData() {
		HttpParams params = new HttpParams();
		params.putHeaders("ck", ck);
		String svcString = getResources().getString(R.string.course_service);
		params.putHeaders("svc", svcString);
		params.putHeaders("fn", "searchCourses");

		// Body carries course_name and, when set, mlearn.
		JSONObject obj = new JSONObject();
		try {
			obj.put("course_name", searchStr);

			if (!Util.isEmpty(mlearn)) {
				obj.put("mlearn", mlearn);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		KJLoger.log("searnch:",obj.toString());
		params.putJsonParams(obj.toString());

		// 搜索内容作为URL参数前需编码
		String encodedSearchStr = searchStr;
		// Before the first search searchStr is null and goes into the URL as it is. For example,
		// "java web" is encoded as "java+web".
		if (searchStr != null) {
			try {
				encodedSearchStr = URLEncoder.encode(searchStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedSearchStr = searchStr;
			}
		}

		String startUrl = protocol_host
				+ getResources().getString(R.string.service_url) + "?ck=" + ck
				+ "&svc=" + svcString + "&fn=searchCourses&course_name="
				+ encodedSearchStr + "&mlearn=" + "1" ;
		
		kjh.jsonPost(startUrl, params, false, new HttpCallBack() {
			
			@Override
			public void onSuccess(String resultStr) {// 此处是成功后的回调 resultStr就是服务器返回结果的解析
				super.onSuccess(resultStr);
				KJLoger.log("onSuccess:", resultStr);
				if (Util.isEmpty(resultStr)) {
					Toast.makeText(getApplicationContext(),
							R.string.server_callback_none, Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject obj = EscapeUnescapeHelper.parseJSONObject(resultStr);
						// A reply without status counts as 0 and shows its msg; a missing msg
						// throws and ends in the generic toast.
						int status = obj.optInt("status", 0);
						if (status == 0) {
							String msg = obj.getString("msg");
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						} else {

							sCoursesListData = new ArrayList<Course>();
							// Here data must be an array; any other shape throws and is caught
							// below, keeping the old results.
							sCoursesListData = ParseFolderJSONHelper
									.parseCoursesJsonToList(
											obj.getJSONArray("data"),
											sCoursesListData);
							reFlushFolderList();

						}
					} catch (Exception e) {
						KJLoger.log("folder_service  Exception:",
								e.toString());
						Toast.makeText(getApplicationContext(),
								R.string.server_callback_none,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (errorNo == -1) {
					Toast.makeText(getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							errorNo + ":" + strMsg
							, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the pull-to-refresh spinner after success or failure.
				sSearchCoursesListView.onRefreshComplete();
			}

		});

	}

	// 刷新课程列表
	public void reFlushFolderList() {

		// A new adapter for each reply; unlike the course list page, no total count is passed.
		sCustomBaseAdapter = new CoursesListAdapter(getBaseContext(),
				sCoursesListData);

		sCoursesListView.setAdapter(sCustomBaseAdapter);

		sCustomBaseAdapter.notifyDataSetChanged();

	}

	// 初始化PullRefreshView
	private void initPullRefreshView() {
		sSearchCoursesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// 下拉刷新
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Repeats the last submitted query, not whatever is in the box now.
				searchCourseData();
			}

		});

		// 课程列表设置，与refreshview相关联
		sCoursesListView = sSearchCoursesListView.getRefreshableView();
	}

	// 当用户点击课程列表项item时，跳转到“课程详细信息界面Activity”，通过Intent传递参数实现
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row has no course.
			if (sCustomBaseAdapter.getItem(position - 1) == null) {
				return;
			}

			// position - 1 skips the pull-to-refresh header row, the same offset the check above
			// uses.
			Intent it = new Intent(getApplicationContext(),
					CourseActivity.class);
			it.putExtra("backText",getResources().getString( R.string.toolBarBactText));
			it.putExtra("course_id",
					((Course) sCustomBaseAdapter.getItem(position - 1)).getCourse_id()); // 当前课程项的course_id
			it.putExtra("title",
					((Course) sCustomBaseAdapter.getItem(position - 1)).getTitle()); // 当前课程的title
			it.putExtra("duration",
					((Course) sCustomBaseAdapter.getItem(position - 1)).getDuration()); // 当前课程的时长
			it.putExtra("thumbsup",
					((Course) sCustomBaseAdapter.getItem(position - 1)).getThumbsup()); // 当前课程的点赞数
			it.putExtra("img_src",
					((Course) sCustomBaseAdapter.getItem(position - 1)).getImage_src()); // 当前课程的图片地址
			it.putExtra("has_thumbsup",
					((Course) sCustomBaseAdapter.getItem(position - 1)).getHas_thumbsup()); // 当前课程点赞状态
			showActivity(SearchActivity.this, it);

		}
	}

	private void doSearch() {
		// Empty text only shows a toast; no request is sent and nothing is stored.
		searchStr = sSearchText.getText().toString();
		if (!Util.isEmpty(searchStr)) {
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(sSearchText.getWindowToken(), 0);
	        // The request goes out first; the history is written afterwards whether or not it
	        // succeeds.
	        searchCourseData();
	        /**
	    		 * 存储历史搜索记录
	    		 * */
	    		SharedPreferences sp = getSharedPreferences("history_strs",
						Context.MODE_PRIVATE);
	    		String save_history = "清除历史记录~,~";
	    		save_history = sp
						.getString("history", save_history);
	    		String[] hisArrays = save_history.split("~,~");
	    		// Only an exact match counts as a duplicate, and a repeated query keeps its old
	    		// place instead of moving to the front.
	    		boolean isunique = true;
				for(int i=0; i<hisArrays.length; i++ ){
					 if( hisArrays[i].equals(searchStr)){
						 isunique = false;
						 break;
					 }
				}
				if(isunique){
					// The new query is put in front, so "a~,~" plus the clear entry becomes
					// "b~,~a~,~" plus the clear entry, and the clear entry stays last.
					StringBuilder sb = new StringBuilder(searchStr + "~,~");
					sb.append(save_history);
					sp.edit().putString("history",sb.toString()).commit();
				}
				
			} else {
				Toast.makeText(SearchActivity.this, R.string.noSearchTextMsg,
						Toast.LENGTH_SHORT).show();
			}
	        
	}
	
	/**
	 * 响应控件点击事件
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		switch (v.getId()) {
		// Back closes the page; the search button runs the same doSearch as the keyboard action.
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			doSearch();

		default:
			break;
		}
	}

}
