/*
 * Builds a LinearLayout of three TextViews that act as mutually exclusive selectable segments.
 * init creates, styles and adds the segments with the first one selected, then each click handler
 * moves the selected state and records the index. A registered onSegmentViewClickListener hears
 * about a click only when the click changes the selection. getSelectedIndex reports the segment
 * tapped last.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;

public class MyCourseSegmentView extends LinearLayout {
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	/**
	 * Holds the last tapped segment, from 0 to 2. It starts at 0 to match the segment that init
	 * selects.
	 */
	private int selectedIndex = 0;
	private onSegmentViewClickListener listener;
	
	public MyCourseSegmentView(Context context) {
		super(context);
		init();
	}
	
	public MyCourseSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		textView1 = new TextView(getContext());
		textView2 = new TextView(getContext());
		textView3 = new TextView(getContext());
		
		// Each segment asks for 120 pixels with weight 1, so any width left over in the layout is
		// split equally among the three.
		final int SEGMENT_WIDTH = 120;
		textView1.setLayoutParams(new LayoutParams(SEGMENT_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		textView2.setLayoutParams(new LayoutParams(SEGMENT_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		textView3.setLayoutParams(new LayoutParams(SEGMENT_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		textView1.setText("\u672a\u5b8c\u6210");
		textView2.setText("\u5df2\u5b8c\u6210");
		textView3.setText("\u5fc5\u4fee\u8bfe");
		
		// The selector makes the text color follow each view's selected state. If parsing fails
		// the colors stay at their defaults, and the parser is closed either way.
		XmlResourceParser xrp = getResources().getXml(R.drawable.seg_text_color_selector);
		try {
			ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
			textView1.setTextColor(csl);
			textView2.setTextColor(csl);
			textView3.setTextColor(csl);
		} catch (Exception e) {
		} finally {
			xrp.close();
		}
		
		textView1.setGravity(Gravity.CENTER);
		textView2.setGravity(Gravity.CENTER);
		textView3.setGravity(Gravity.CENTER);
		
		textView1.setPadding(3, 6, 3, 6);
		textView2.setPadding(3, 6, 3, 6);
		textView3.setPadding(3, 6, 3, 6);
		
		this.setSegmentTextSize(13);
		
		textView1.setBackgroundResource(R.drawable.seg_left);
		textView2.setBackgroundResource(R.drawable.seg_center);
		textView3.setBackgroundResource(R.drawable.seg_right);
		
		textView1.setSelected(true);
		
		this.removeAllViews();
		
		this.addView(textView1);
		this.addView(textView2);
		this.addView(textView3);
		this.invalidate();
		
		textView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectedIndex is updated on every tap, but the selected states change and the
				// listener fires only when this segment was not already selected, so repeat taps
				// are silent. The other two handlers work the same way.
				selectedIndex = 0;
				if (!textView1.isSelected()) {
					textView1.setSelected(true);
					textView2.setSelected(false);
					textView3.setSelected(false);
					if (listener != null) {
						listener.onSegmentViewClick(textView1, 0);
					}
				}
				
			}
		});
		
		textView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedIndex = 1;
				if (!textView2.isSelected()) {
					textView2.setSelected(true);
					textView1.setSelected(false);
					textView3.setSelected(false);
					if (listener != null) {
						listener.onSegmentViewClick(textView2, 1);
					}
				}
				
			}
		});
		
		textView3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedIndex = 2;
				if (!textView3.isSelected()) {
					textView3.setSelected(true);
					textView1.setSelected(false);
					textView2.setSelected(false);
					if (listener != null) {
						listener.onSegmentViewClick(textView3, 2);
					}
				}
				
			}
		});
	}
	
	/**
	 * Sizes are in density-independent pixels, so the same value looks alike across screen
	 * densities. init applies 13.
	 */
	public void setSegmentTextSize(int dp){
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}
	
	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A position other than 0, 1 or 2 is ignored and changes nothing.
	 */
	public void setSegmentText(CharSequence text,int position){
	  if(position==0){
		textView1.setText(text);
	    }
	 if(position==1){
		textView2.setText(text);
	   }
	 if(position==2){
		textView3.setText(text);
	   }
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Callers implement this to react to a change of selection; it receives the tapped TextView
	 * and its index.
	 */
	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v,int index);
	}
}
