/*
 * onActivityCreated builds a CourseTestAdapter over testsListView and passes the argument string
 * through onDataAvailable. onDataAvailable replaces listData and the adapter's data only when
 * Util.isCNPC is false. listData is shared with the click listener. The listener reads the tapped
 * row from it, appends the stored ck to that row's url and launches the web view with a title.
 */
package cn.com.calvonix.mlearn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.WebViewActivity;
import cn.com.calvonix.mlearn.adapter.CourseTestAdapter;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the course's assessments from the "dataString" argument, then from the data given to
 * onDataAvailable. Tapping an item opens its url in WebViewActivity.
 */
public class Fragment_CourseTest extends CourseFragment{
	private ListView testsListView;
	private CourseTestAdapter testAdapter;
	/**
	 * Stays null until parseData returns an array; taps are ignored while it is null or empty.
	 */
	private JSONArray listData = null;
	
	public Fragment_CourseTest() {
		super();
	}

	public Fragment_CourseTest(Intent intent) {
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coursetest, null);
	}
	@Override
	public void onDataAvailable(String dataString)
	{
		// When Util.isCNPC is true, the incoming string is ignored and the adapter keeps its
		// current data.
		if(!Util.isCNPC)
		{
			// parseData can return null, and that null is still handed to the adapter.
			listData = parseData(dataString);
			testAdapter.setData(listData);
			testAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		testsListView = (ListView) getActivity().findViewById(R.id.testsListView);
		 testAdapter = new CourseTestAdapter(getActivity().getApplicationContext(),
		 				testsListView);
		 testsListView.setAdapter(testAdapter);
		 testsListView.setOnItemClickListener(new ItemClickListener());
		 // The adapter must exist before this call, because onDataAvailable uses it. A missing
		 // "dataString" key passes null, which parseData turns into a null list.
		 onDataAvailable(getArguments().getString("dataString"));
	}
	
	private JSONArray parseData(String jstr) {
		JSONArray jsonArray = null;
		// Input that Util.isEmpty accepts returns null at once. A string that is not a JSON object
		// shows the exception as a toast and returns null. A missing "assessments" key also gives
		// null.
		if (Util.isEmpty(jstr)) {
			return jsonArray;
		}
		try {
			JSONObject obj = new JSONObject(jstr);
			jsonArray = obj.optJSONArray("assessments");
		} catch (JSONException e) {
			Toast.makeText(getActivity().getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}
		return jsonArray;
	}
	
	 private class ItemClickListener implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> itemParent, View itemView,
					int position, long id) {
				if(listData == null || listData.length() == 0)
					return;
				Intent it = new Intent(getActivity()
						.getApplicationContext(), WebViewActivity.class);
				 JSONObject test;
				try {
					// position indexes listData directly. A position outside it makes
					// getJSONObject throw, and the tap is dropped.
					test = listData.getJSONObject(position);
				} catch (JSONException e) {
					return;
				}
				 String url = test.optString("url");
				 if (Util.isEmpty(url)) {
					 return;
				 }
				// Read on each tap, so a ck saved after the list loaded is still used.
				String ck = getActivity()
						.getSharedPreferences("setting", Context.MODE_PRIVATE)
						.getString("ck", null);
				if (ck == null) {
					Toast.makeText(getActivity()
							.getApplicationContext(),
							"未登陆，请注销后再登陆。", Toast.LENGTH_SHORT).show();
				} else {
					
					// Example: "a/b?x=1" becomes "a/b?x=1&ck=VALUE", and "a/b" becomes
					// "a/b?ck=VALUE".
					if (url.indexOf("?") >= 0) {
						url += "&ck=" + ck;
					} else {
						url += "?ck=" + ck;
					}
					 // A missing title falls back to the fixed label given here.
					 String desc = test.optString("title", "评估");
					 it.putExtra("action_url1", url);
					 it.putExtra("backText", "返回");
					 it.putExtra("desc", desc);
					 
					 getActivity().startActivity(it);
					
				}
			}

			
		}
}
