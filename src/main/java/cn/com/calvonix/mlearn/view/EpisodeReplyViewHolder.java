/*
 * Holds a list row's views, including a progress wheel, plus the position of the row's parent
 * item.
 */
package cn.com.calvonix.mlearn.view;

import android.widget.CheckBox;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;

public class EpisodeReplyViewHolder {
	
	 public TextView tvEName;
	 public TextView tvCache;
	 public CheckBox checkItem;
	 public ProgressWheel progressBar;
	 public int parentPosition;

}
