/*
 * Lists Course objects followed by one extra footer row that reports how many courses are loaded
 * and, when known, the overall total. Course rows are built by
 * AdapterUtils.getCourseItemViewOfList, while the footer is a new TextView made on each call.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calvonix.mlearn.bean.Course;

import java.util.ArrayList;

public class CoursesListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Course> fListData = null;
	private int allCount = 0;

	public CoursesListAdapter(Context context, ArrayList<Course> pData) {
		fListData = pData;
		this.context = context;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	@Override
	public int getCount() {
		// One extra slot for the footer: three courses give a count of four, with position 3 as
		// the footer.
		return fListData.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position < fListData.size()) {
			return fListData.get(position);
		} else {
			// The footer position has no backing Course, so it yields null.
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position < fListData.size()) {
			Course course = (Course) getItem(position);
			view =  AdapterUtils.getCourseItemViewOfList(convertView, course, true,
					context);
		} else {
			// Footer row showing the number of mobile courses
			TextView textView = new TextView(this.context);
			String sumString =  fListData.size()+"门移动课程";
			// allCount stays 0 until setAllCount gives a positive total; only then is the total
			// appended in parentheses, for example 40 after a loaded count of 12.
			if(allCount>0){
				sumString += "(共"+allCount+"门)";
			}
			textView.setText(sumString);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setPadding(10, 10, 10, 10);
			view = textView;
		}
		return view;
	}
}
