/*
 * Caches the text views of a test row: title, score and time labels, start and end times, totals,
 * length, question count and status.
 */
package cn.com.calvonix.mlearn.view;

import android.widget.TextView;

public class TestViewHolder {
	
	 public TextView tTitle;
	 public TextView tScoreLaber;
	 public TextView tScore;
	 public TextView tTimeLaber;
	 public TextView tStartTime;
	 public TextView tEndTime;
	 public TextView tSumscore;
	 public TextView tPass_score;
	 public TextView tExamlength;
	 public TextView tQues_number;
	 public TextView tStatus;
	
}
