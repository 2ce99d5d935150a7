/*
 * Shows a course's forum posts in a paged, pull-to-refresh list. onActivityCreated wires up the
 * views, the adapter, a KJHttp client, and the stored ck and protocol_host. A pull-down calls
 * refreshPosts(1), and a pull-up requests currentIndex + 1. Each reply goes to parsePostJson,
 * which appends that page's posts array as one list entry, rebuilds the adapter and advances
 * currentIndex only for a non-empty page. newPost opens EditPostActivity, and the result it
 * returns is parsed as a fresh page 1.
 */
package cn.com.calvonix.mlearn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.EditPostActivity;
import cn.com.calvonix.mlearn.adapter.CourseForumAdapter;
import cn.com.calvonix.mlearn.utils.EscapeUnescapeHelper;
import cn.com.calvonix.mlearn.utils.Util;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class Fragment_CourseForum extends CourseFragment{

	private TextView footer;
	private MaterialRefreshLayout refreshLayoutForum;
	private ImageButton btnFirstPost;
	private Button btnPost;
	private ListView listView;
	private String courseId;
	private CourseForumAdapter forumAdapter;
	/**
	 * Each element is one page's posts array, not a single post. Page 1 clears the list and later
	 * pages append to it.
	 */
	private List<JSONArray> postArrayList = new ArrayList<JSONArray>();
	private KJHttp kjh;
	private SharedPreferences settings;
	private String ck;
	/**
	 * Replaced from each parsed reply, so it can be null again. newPost adds topic_id only while
	 * it is set.
	 */
	private JSONObject topic = null;
	private int currentIndex = 1;// 最近一次成功加载的页码
	private String protocol_host;
	public Fragment_CourseForum() {
		super();
	}

	/**
	 * The intent argument is ignored; course_id still comes from getArguments() in
	 * onActivityCreated.
	 */
	public Fragment_CourseForum(Intent intent) {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_courseforum, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// getArguments() must not be null here, or this line throws. courseId goes into every
		// request URL and is passed to EditPostActivity.
		courseId = getArguments().getString("course_id");
		listView = (ListView) getActivity().findViewById(R.id.postListView);
		// The footer doubles as the paging status line; parsePostJson and onFailure rewrite its
		// text.
		footer = new TextView(getActivity());
		footer.setText("正在加载...");
		footer.setGravity(Gravity.CENTER_HORIZONTAL);
		listView.addFooterView(footer);
		
		refreshLayoutForum = (MaterialRefreshLayout) getActivity().findViewById(R.id.refreshLayoutForum);
		View.OnClickListener postClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPost();
			}
		};
		btnPost = (Button) getActivity().findViewById(R.id.btnPost);
		btnPost.setOnClickListener(postClickListener);
		btnFirstPost = (ImageButton) getActivity().findViewById(R.id.btnFirstPost);
		btnFirstPost.setOnClickListener(postClickListener);

		// This first adapter shows the empty list; parsePostJson replaces it with a new adapter on
		// every page.
		forumAdapter = new CourseForumAdapter(getActivity()
				.getApplicationContext(), postArrayList);
		listView.setAdapter(forumAdapter);

		HttpConfig config = new HttpConfig();
		// 60 * 24 * 7 gives 10080 as this client's cache time.
		config.cacheTime = 60 * 24 * 7;
		kjh = new KJHttp(config);
		settings = getActivity()
				.getSharedPreferences("setting", Context.MODE_PRIVATE); 
		// Both values default to null when absent. String concatenation then writes the text
		// "null" into the request URL.
		ck = settings.getString("ck", null);
		protocol_host = settings.getString("protocol_host", null);
		refreshLayoutForum
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							MaterialRefreshLayout materialRefreshLayout) {
						// A pull-down always reloads page 1, which clears the pages gathered so
						// far in parsePostJson.
						refreshPosts(1);
					}

					@Override
					public void onRefreshLoadMore(
							MaterialRefreshLayout materialRefreshLayout) {
						footer.setText("正在加载... ");
						// currentIndex is the last page that returned posts. After an empty page
						// it does not advance, so the next pull asks for that same page number
						// again.
						refreshPosts(currentIndex + 1);
					}

				});
		
	}
	/**
	 * Left empty: posts arrive only through refreshPosts and onActivityResult.
	 */
	@Override
	public void onDataAvailable(String dataString)
	{
	}
	private void newPost() {
		Intent it = new Intent(
				getActivity().getApplicationContext(),
				EditPostActivity.class);
		it.putExtra("course_id", courseId);
		// Passes the last loaded page number to the editor.
		it.putExtra("pageIndex", currentIndex);
		if (topic != null) {
			it.putExtra("topic_id", topic.optString("id"));
		}
		// onActivityResult does not check request code 1; it handles any result that carries data.
		startActivityForResult(it, 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent counts, whatever the resultCode. currentIndex goes back to 1 so the
		// reply replaces all loaded pages.
		if (data != null) {
			currentIndex = 1;
			String resultJson = data.getStringExtra("result_json");
			try {
				JSONObject obj = EscapeUnescapeHelper
						.parseJSONObject(resultJson);
				JSONObject dataObject = obj.optJSONObject("data");
				if (dataObject != null)
					parsePostJson(currentIndex, obj.optJSONObject("data"));
			} catch (JSONException e) {
				KJLoger.log("post return data error", e.getMessage());
			}
		}
	}
	public void refreshPosts(final int pageIndex) {
		// Example: pageIndex 3 ends the URL with "pageIndex=3&pageSize=10". The page size is fixed
		// at 10, the same offset the scroll step in parsePostJson uses.
		String postUrl = protocol_host
				+ getResources().getString(R.string.service_url) + "?ck="
				+ ck
				+ "&svc=net.dxtek.mlearn.service.ForumService&course_id="
				+ courseId + "&pageIndex=" + pageIndex + "&pageSize=" + 10;
		// Captured once so the callbacks below can show toasts when they run later.
		final Activity activity = getActivity();
		kjh.jsonPost(postUrl, new HttpParams(), false, new HttpCallBack() {

			@Override
			public void onSuccess(String resultStr) {
				super.onSuccess(resultStr);
				if (Util.isEmpty(resultStr)) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.server_callback_none, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				try {
					JSONObject obj = EscapeUnescapeHelper
							.parseJSONObject(resultStr);
					// A missing status counts as 0. With status 0, msg is shown and parsing still
					// runs when there is data. Any exception on this path ends in the generic toast.
					int status = obj.optInt("status", 0);
					if (status == 0) {
						String msg = obj.getString("msg");
						Toast.makeText(activity.getApplicationContext(),
								msg, Toast.LENGTH_SHORT).show();
					}
					if (obj.optJSONObject("data") == null) {
						// A reply with no data stops here and leaves the footer text unchanged.
						return;
					}
					parsePostJson(pageIndex, obj.optJSONObject("data"));
				} catch (Exception e) {
					KJLoger.log("folder_service  Exception:", e.toString());
					Toast.makeText(activity.getApplicationContext(),
							R.string.server_callback_none, Toast.LENGTH_SHORT)
							.show(); 
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Error -1 shows the network error string. Any other code is shown with its
				// message, e.g. "500:" followed by strMsg.
				if (errorNo == -1) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity.getApplicationContext(),
							errorNo + ":" + strMsg, Toast.LENGTH_SHORT).show();
				}
				// Resets the footer so a pull-up can retry; currentIndex is unchanged.
				footer.setText("上拉加载更多");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes both spinners whichever gesture started the request, so neither stays
				// open after a reply.
				refreshLayoutForum.finishRefresh();
				refreshLayoutForum.finishRefreshLoadMore();
			}

		});
	}

	private void parsePostJson(int pageIndex, JSONObject jsonObject)
			throws JSONException {

		// topic is overwritten before posts is read. It therefore changes even when getJSONArray
		// then throws on a missing "posts" key.
		topic = jsonObject.optJSONObject("topic");
		JSONArray thisPosts = jsonObject.getJSONArray("posts");
		if (pageIndex == 1) {

			postArrayList.clear();
		}

		if (thisPosts.length() > 0) {
			postArrayList.add(thisPosts);
		}
		// Visibility follows the whole accumulated list, not this page alone. With no posts at
		// all, the list hides and the first-post button shows.
		if (postArrayList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			btnFirstPost.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			btnFirstPost.setVisibility(View.VISIBLE);
		}

		// A new adapter is set on every page over the same postArrayList. Setting an adapter
		// resets the list position, which is why later pages scroll below.
		forumAdapter = new CourseForumAdapter(getActivity()
				.getApplicationContext(), postArrayList);
		listView.setAdapter(forumAdapter);
		forumAdapter.notifyDataSetChanged();
		// An empty page marks the end and keeps currentIndex. A non-empty page records pageIndex
		// as the last page loaded.
		if (thisPosts.length() == 0) {
			footer.setText("没有更多啦");
		} else {
			footer.setText("上拉加载更多");
			currentIndex = pageIndex;
		}

		// 加载更多后滚动到新一页的开头附近
		int scrollTo = listView.getCount() - 10;
		// getCount includes the footer row. Example: a count of 31 gives scrollTo 21. A count
		// under 10 gives a negative value and no scroll, and page 1 never scrolls.
		if (pageIndex > 1 && scrollTo >= 0) {
			listView.smoothScrollToPosition(scrollTo);
		}
	}
}
