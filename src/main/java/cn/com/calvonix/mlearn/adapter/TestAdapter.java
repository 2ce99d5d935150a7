/*
 * Renders a list of Test beans as exam rows whose look depends on the app_status string: "0" and
 * "1" give red to-do and in-progress rows, "2" a black answered row that also shows the score, "3"
 * a grey expired row. getView reuses rows through a TestViewHolder kept in the view tag, so each
 * call first restores the detail fields to the colours captured at inflation and then applies the
 * state's styling. After that come the title, status label, time range and numbers. The adapter
 * keeps a reference to the caller's list, so counts and rows follow that list's current contents.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.bean.Test;
import cn.com.calvonix.mlearn.utils.DateTimeUtil;
import cn.com.calvonix.mlearn.view.TestViewHolder;

import java.util.ArrayList;

public class TestAdapter extends BaseAdapter {
	
	private LayoutInflater tInflater;
	private ArrayList<Test> tListData;
    private Context context;
    /**
     * The text colours of a row's fields as inflated.
     */
    private ColorStateList textColors;
	
	public TestAdapter(Context context, ArrayList<Test> testList) {
		tInflater = LayoutInflater.from(context);
		tListData = testList;
		this.context=context;
	}

	@Override
	public int getCount() {
		return tListData.size();
	}

	@Override
	public Object getItem(int position) {
		return tListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This fresh holder is used only for a new inflation; for a reused view it is replaced by
		// the holder stored in the tag.
		TestViewHolder viewHolder = new TestViewHolder();
        if (convertView == null) {
        	convertView = tInflater.inflate( R.layout.test_listview_item_layout, null);
            viewHolder.tTitle = (TextView) convertView.findViewById(R.id.tTitle);
            viewHolder.tStatus = (TextView) convertView.findViewById(R.id.tStatus);
            viewHolder.tStartTime = (TextView) convertView.findViewById(R.id.tStartTime);
            viewHolder.tEndTime =  (TextView) convertView.findViewById(R.id.tEndTime);
            viewHolder.tExamlength = (TextView) convertView.findViewById(R.id.tExamlength);
            viewHolder.tSumscore = (TextView) convertView.findViewById(R.id.tSumscore);
            viewHolder.tQues_number =(TextView) convertView.findViewById(R.id.tQues_number);
            viewHolder.tPass_score =(TextView) convertView.findViewById(R.id.tPass_score);
            viewHolder.tScore =   (TextView) convertView.findViewById(R.id.tScore); 
            viewHolder.tScoreLaber = (TextView) convertView.findViewById(R.id.tScoreLaber); 
            // Captured from the start-time field at inflation and held adapter-wide; the reset
            // below applies it to all six detail fields.
            textColors = viewHolder.tStartTime.getTextColors();
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (TestViewHolder) convertView.getTag();
        }
        
        // The bean is fetched again for each field; all values are strings and are set as text
        // unchanged, except the two times, which go through DateTimeUtil.
        String app_status = tListData.get(position).getApp_status();
        
        String exam_length = tListData.get(position).getExam_length();
        
        String pass_score = tListData.get(position).getPass_score();
        
        String sum_score = tListData.get(position).getSum_score();
        
        String ques_number = tListData.get(position).getQues_number();
        
        String score = tListData.get(position).getScore();
        
        String start_time = tListData.get(position).getStart_time();
        
        String end_time = tListData.get(position).getEnd_time();
        
       // For an app_status other than "0" to "3", including null, this default label is shown and
       // no bold, title or status color or icon is set in this call.
       String status_name = "待答题";
        
        // The fields start from the row's own colours, which a reused expired row had greyed.
        viewHolder.tStartTime.setTextColor(textColors);
        viewHolder.tEndTime.setTextColor(textColors);
        viewHolder.tExamlength.setTextColor(textColors);
        viewHolder.tSumscore.setTextColor(textColors);
        viewHolder.tQues_number.setTextColor(textColors);
        viewHolder.tPass_score.setTextColor(textColors);
        
		// Each recognised status sets bold title and status text, a title colour, a status colour
		// and a left icon itself, since the same view may have shown a different status before.
		if ("0".equals(app_status)) {
			status_name = "待答题";
			TextPaint tp = viewHolder.tTitle.getPaint();
	        tp.setFakeBoldText(true); 
	        viewHolder.tTitle.setTextColor(Color.RED);
	        
	        Drawable statusIcon = context.getResources().getDrawable(R.drawable.test_todo);
	        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
	        // its minimum size first; with empty bounds the icon would not show.
	        statusIcon.setBounds(0, 0,statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
	        viewHolder.tTitle.setCompoundDrawables(statusIcon, null, null, null);
	        // Gap of 10 pixels between the icon and the title text.
	        viewHolder.tTitle.setCompoundDrawablePadding(10);
	        
	        TextPaint tps = viewHolder.tStatus.getPaint();
	        tps.setFakeBoldText(true); 
	        viewHolder.tStatus.setTextColor(Color.RED);
	        
		} else if ("1".equals(app_status)){
			status_name = "答题中";
			TextPaint tp = viewHolder.tTitle.getPaint();
	        tp.setFakeBoldText(true); 
	        viewHolder.tTitle.setTextColor(Color.RED);
	        Drawable statusIcon = context.getResources().getDrawable(R.drawable.test_doing);
	        statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
	        viewHolder.tTitle.setCompoundDrawables(statusIcon, null, null, null);
	        viewHolder.tTitle.setCompoundDrawablePadding(10);
	        
	        TextPaint tps = viewHolder.tStatus.getPaint();
	        tps.setFakeBoldText(true); 
	        viewHolder.tStatus.setTextColor(Color.RED);
	        
		}else if ("2".equals(app_status)){
			status_name = "已答题";
			TextPaint tp = viewHolder.tTitle.getPaint();
	        tp.setFakeBoldText(true); 
	        viewHolder.tTitle.setTextColor(Color.BLACK);	
	        Drawable statusIcon = context.getResources().getDrawable(R.drawable.test_done);
	        statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
	        viewHolder.tTitle.setCompoundDrawables(statusIcon, null, null, null);
	        viewHolder.tTitle.setCompoundDrawablePadding(10);
	        
	        TextPaint tps = viewHolder.tStatus.getPaint();
	        tps.setFakeBoldText(true); 
	        
	        viewHolder.tStatus.setTextColor(Color.BLACK);
			
		}else if ("3".equals(app_status)){
			
			status_name = "已过期";
			
			TextPaint tp = viewHolder.tTitle.getPaint();
	        tp.setFakeBoldText(true); 
	        viewHolder.tTitle.setTextColor(Color.GRAY);
	        
	        Drawable statusIcon = context.getResources().getDrawable(R.drawable.test_expired);
	        statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
	        viewHolder.tTitle.setCompoundDrawables(statusIcon, null, null, null);
	        viewHolder.tTitle.setCompoundDrawablePadding(10);
	        
	        TextPaint tps = viewHolder.tStatus.getPaint();
	        tps.setFakeBoldText(true); 
	        viewHolder.tStatus.setTextColor(Color.GRAY);
	        // Only the expired state greys the time, length, score and count fields.
	        viewHolder.tStartTime.setTextColor(Color.GRAY);
	        viewHolder.tEndTime.setTextColor(Color.GRAY);
	        viewHolder.tExamlength.setTextColor(Color.GRAY);
	        viewHolder.tSumscore.setTextColor(Color.GRAY);
	        viewHolder.tQues_number.setTextColor(Color.GRAY);
	        viewHolder.tPass_score.setTextColor(Color.GRAY);
	        // The score is greyed here, but the visibility rule below hides it for every status
	        // except "2".
	        viewHolder.tScore.setTextColor(Color.GRAY);
		}
		
        viewHolder.tTitle.setText(tListData.get(position).getTitle()); 
        viewHolder.tStatus.setText(status_name);
		// The trailing "-" makes the start and end fields read together as one time range.
		viewHolder.tStartTime.setText(DateTimeUtil.parseStringDate(start_time)+"-");
		viewHolder.tEndTime.setText(DateTimeUtil.parseStringDate(end_time));
		
		// Applied after the colour reset at the top, so pending and in-progress tests show their
		// end time in red while other states keep the captured colour or grey.
		if ("0".equals(app_status) || "1".equals(app_status)) {
		viewHolder.tEndTime.setTextColor(Color.RED);	
		}
		
		viewHolder.tExamlength.setText(exam_length);
		viewHolder.tSumscore.setText(sum_score);
		viewHolder.tQues_number.setText(ques_number);
		viewHolder.tPass_score.setText(pass_score);
		viewHolder.tScore.setText(score);
		
		// Score and its label are visible only for answered tests; hiding them for every other
		// status also clears them from a reused answered row.
		if(!"2".equals(app_status)){
			viewHolder.tScore.setVisibility(View.GONE);
			viewHolder.tScoreLaber.setVisibility(View.GONE);
		}else{
			viewHolder.tScore.setVisibility(View.VISIBLE);
			viewHolder.tScoreLaber.setVisibility(View.VISIBLE);
			viewHolder.tScore.setTextColor(Color.RED);
			viewHolder.tScoreLaber.setTextColor(Color.RED);
		}
        return convertView;
	}
}
