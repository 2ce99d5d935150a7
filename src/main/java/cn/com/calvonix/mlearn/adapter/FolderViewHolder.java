/*
 * Holds the title, description and icon views of one subfolder row.
 */
package cn.com.calvonix.mlearn.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件夹子项目
 * 
 */
public class FolderViewHolder {
	TextView content;
	TextView desc;
	ImageView contentIcon;//Content icon
	
}
