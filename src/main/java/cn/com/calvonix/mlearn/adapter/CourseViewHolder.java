/*
 * Holds the widgets of one course row; the fields are package-private, so adapter code in this
 * package fills them directly.
 */
package cn.com.calvonix.mlearn.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.view.BadgeView;

public class CourseViewHolder {
	BadgeView badgeView;
	ImageView isForced;
	ImageView ismlearn_icon;
	TextView courseMiddleInfo;
	TextView content; 
	TextView duration;
	ImageView contentIcon;
	View courseContainer;
	ViewGroup typeGroup;
}
