/*
 * Caches an episode row's icon, name, status icon, checkbox and cache-label views for reuse.
 */
package cn.com.calvonix.mlearn.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class EpisodeViewHolder {
	
	public ImageView course_type_iconView;
	public TextView episode_nameView;
	public  ImageView status_iconView;
    public CheckBox item_cb;
    public  TextView cacheTv;

}
