/*
 * Shows one Folder as an expandable list with a single group. The group header summarises the
 * folder, and its children are the subfolders followed by the courses, both read from the folder's
 * JSON arrays. Child positions below subFoldersLength map to subfolders, and the rest, shifted
 * down by that length, map to courses. getChild, getChildView and getChildrenCount all rely on
 * that one count.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.bean.Folder;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *显示文件（夹）详情
 */
public class FolderDetailAdapter extends BaseExpandableListAdapter {

	private LayoutInflater fInflater;
	protected Folder folder = null;
	private Context context = null;
	
	/**
	 * Counted once in the constructor, so a later change to the folder's subfolder array is not
	 * reflected in the child mapping.
	 */
	protected int subFoldersLength = 0;
	
	public FolderDetailAdapter(Context context, Folder folder) {
		this.folder = folder;
		this.subFoldersLength = folder.getSubFolders() == null ? 0 : folder.getSubFolders().length();
		this.fInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject object = null;
		try {
			// For example, with 3 subfolders and 2 courses, child 1 is subfolder 1 and child 4 is
			// course 4 - 3 = 1. With no subfolder array the length is 0, so every child is a
			// course.
			if(folder.getSubFolders() != null && childPosition < this.subFoldersLength) {
				object = folder.getSubFolders().getJSONObject(childPosition);
			} else if(folder.getCourses() != null) {
				//文件夹内的课程排在子文件夹之后
				childPosition = childPosition - this.subFoldersLength;
				object = folder.getCourses().getJSONObject(childPosition);
			}
		} catch (JSONException e) {
		}
		// Null when an index is out of range, because the JSONException is swallowed, or when
		// neither array is present.
		return object;
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLashChild, View convertView, ViewGroup parent) {
		JSONObject item = (JSONObject) getChild(groupPosition,childPosition);
		FolderViewHolder viewHolder = null;
		// Two row kinds share recycling: a recycled view may be a course row whose tag is not a
		// FolderViewHolder, so only a view already carrying one is reused. Course rows are built
		// by AdapterUtils from the recycled view as given.
		if(childPosition < this.subFoldersLength) {
			if (convertView == null || convertView.getTag() ==  null || !(convertView.getTag() instanceof FolderViewHolder)) {
				LayoutInflater fInflater = LayoutInflater.from(context);
				convertView = fInflater.inflate(R.layout.folder_listview_item, null);
				viewHolder = new FolderViewHolder();
				viewHolder.content = (TextView) convertView.findViewById(R.id.txtFolderTitle);
				viewHolder.contentIcon = (ImageView) convertView.findViewById(R.id.content_icon);
				viewHolder.desc = (TextView) convertView.findViewById(R.id.txtFolderDesc);
				convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (FolderViewHolder) convertView.getTag();
	        }
			// optString returns an empty string for a missing name, so the row shows blank rather
			// than failing.
			viewHolder.content.setText(item.optString("name"));
			String img_url = item.optString("image_src");
			if(!Util.isEmpty(img_url)) {
				ImageLoaderUtils.loadImage(img_url, viewHolder.contentIcon);
			} else {
				viewHolder.contentIcon.setImageResource(R.drawable.def_folder);
			}
		} else {
			//文件夹内的课程
			convertView = AdapterUtils.getCourseItemViewOfList(convertView, item, false, context);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int courseCount = this.folder.getCourses() == null ? 0 : this.folder.getCourses().length();
		return this.subFoldersLength + courseCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Always exactly one group, the folder itself; getGroup returns null because the header
		// reads from the folder directly.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = fInflater.inflate(R.layout.folder_group, null);
		}
		TextView groupTitle = (TextView) convertView.findViewById(R.id.f_folder_group_title);
		TextView groupCount = (TextView) convertView.findViewById(R.id.f_folder_group_count);
		// For example, 2 subfolders and 3 courses give "2个目录 3门课", courses alone give "3门课", and
		// neither gives "无内容".
		String desc = "";
		if(this.subFoldersLength > 0) {
			desc = this.subFoldersLength + "个目录 ";
		}
		if(folder.getCourses() != null && folder.getCourses().length() > 0) {
			desc += folder.getCourses().length() + "门课";
		}
		if(this.subFoldersLength == 0 && (folder.getCourses() == null || folder.getCourses().length() == 0)) {
			desc = "无内容";
		}
		groupCount.setText(desc);
		groupTitle.setText(folder.getFolderName());
		
		ImageView groupCover = (ImageView) convertView.findViewById(R.id.f_folder_group_cover);
		if(!Util.isEmpty(folder.getImageSrc())) {
			ImageLoaderUtils.loadImage(folder.getImageSrc(), groupCover);
		} else {
			groupCover.setImageResource(R.drawable.def_folder);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when the arrays change, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
