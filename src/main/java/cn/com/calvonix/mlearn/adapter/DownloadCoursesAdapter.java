/*
 * Shows downloaded courses, each row holding a nested MyListView of that course's episode
 * downloads taken from childMap by course id. Each episode entry is a map with "savePath",
 * "downloadTask" and "name". A tap on an episode either drives its download through
 * DownloadManager (pause, resume, or open the finished file by MIME type) or, when the row's
 * checkbox is shown, toggles its selection in EpisodeReplyAdapter's shared maps and in the hosting
 * CourseDownloadManager's delete cache.
 */
package cn.com.calvonix.mlearn.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseDownloadManager;
import cn.com.calvonix.mlearn.activity.WebViewActivity;
import cn.com.calvonix.mlearn.activity.player.AbstractVideoPlayerActivity;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.utils.ImageLoaderUtils;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.EpisodeReplyViewHolder;
import cn.com.calvonix.mlearn.view.MyListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.todddavies.components.progressbar.ProgressWheel;
import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

public class DownloadCoursesAdapter extends BaseAdapter {

	/**
	 * Application context, so every startActivity in this adapter adds FLAG_ACTIVITY_NEW_TASK,
	 * which Android requires when starting an activity from a non-Activity context.
	 */
	private Context context;

	/**
	 * Passed on to each nested EpisodeReplyAdapter when a row is bound.
	 */
	private boolean visiblecheck = false;
	private boolean hasSelAll = false;

	private CourseDownloadManager dActivity;

	private LayoutInflater fInflater;
	private ArrayList<Course> fListData = null;
	/**
	 * Keys are course ids; each list holds one map per episode download, indexed by its position
	 * in the nested list.
	 */
	private Map<String, List<HashMap<String, Object>>> childMap;

	private ArrayList<ViewHolder> viewHolderList = new ArrayList<ViewHolder>();

	public DownloadCoursesAdapter(Activity activity, ArrayList<Course> pData,
			Map<String, List<HashMap<String, Object>>> map, boolean vis,
			boolean hasSelectAll) {

		fListData = pData;
		context = activity.getApplicationContext();
		fInflater = LayoutInflater.from(context);
		childMap = map;
		this.visiblecheck = vis;
		// The activity must be a CourseDownloadManager or this cast throws ClassCastException; it
		// receives the delete-cache updates from item clicks.
		dActivity = (CourseDownloadManager) activity;
		this.hasSelAll = hasSelectAll;
	}

	@Override
	public int getCount() {
		return fListData.size();
	}

	@Override
	public Object getItem(int position) {
		return fListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = fInflater
					.inflate(R.layout.download_listview_item, null);
			viewHolder = new ViewHolder();

			viewHolder.content = ((TextView) convertView
					.findViewById(R.id.content));
			viewHolder.contentIcon = ((ImageView) convertView
					.findViewById(R.id.content_icon));
			viewHolder.thumbsup = (TextView) convertView
					.findViewById(R.id.thumbsup);
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.duration);
			viewHolder.play = (TextView) convertView.findViewById(R.id.canPlay);
			viewHolder.dlvEpisode = (MyListView) convertView
					.findViewById(R.id.lv_course_episodes_replys);

			viewHolder.dlvEpisode.setOnItemClickListener(new ItemClickListener());

			viewHolderList.add(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The nested list gets a new adapter on every bind, when childMap has entries for this
		// course id, so a reused row shows this course's episodes under this position.
		if (childMap.get(((Course) getItem(position)).getCourse_id()) != null) {
			EpisodeReplyAdapter episodeReplyAdapter = new EpisodeReplyAdapter(context,
					childMap.get(((Course) getItem(position)).getCourse_id()), position, viewHolder.dlvEpisode);

			episodeReplyAdapter.setVisiblecheck(visiblecheck);
			viewHolder.dlvEpisode.setAdapter(episodeReplyAdapter);

			episodeReplyAdapter.notifyDataSetChanged();

			viewHolder.dlvEpisode.setOnItemClickListener(new ItemClickListener());

		}

		viewHolder.content.setText(((Course) getItem(position)).getTitle());

		String img_url = ((Course) getItem(position)).getImage_src();
		// The default image is set first so a recycled row does not keep the previous course's
		// picture while, or if, no new image loads.
		viewHolder.contentIcon.setImageResource(R.drawable.def_course);
		if (!Util.isEmpty(img_url)) {
			ImageLoaderUtils.loadImage(img_url, viewHolder.contentIcon);
		}
		viewHolder.duration.setText(((Course) getItem(position)).getDuration());
		viewHolder.thumbsup.setText(((Course) getItem(position)).getThumbsup());
		String mlearn = ((Course) getItem(position)).getMlearn();
		// An empty or "0" mlearn value hides the play label and any other value shows it, so a
		// reused row never keeps the previous course's state.
		if (Util.isEmpty(mlearn) || "0".equals(mlearn)) {
			viewHolder.play.setVisibility(View.GONE);
		} else {
			viewHolder.play.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView content;
		ImageView contentIcon;
		TextView thumbsup;
		TextView duration;
		TextView play;
		private MyListView dlvEpisode;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The nested row's holder carries parentPosition, the outer course position; with the
			// clicked position it finds the entry, so parentPosition 2 and position 0 mean entry 0
			// of the third course's list.
			EpisodeReplyViewHolder holder = (EpisodeReplyViewHolder) view.getTag();
			HashMap<String, Object> cm = childMap.get(((Course) getItem(holder.parentPosition)).getCourse_id()).get(position);
			final String savePath = (String) cm.get("savePath");
			final DownloadTask downloadTask = (DownloadTask) cm.get("downloadTask");
			final String name = (String) cm.get("name");
			KJLoger.log("holder.checkItem.getVisibility():", "---->"+ holder.checkItem.getVisibility());
			// A hidden checkbox means normal mode, where the tap acts on the download itself; a
			// visible one means selection mode.
			if (holder.checkItem.getVisibility() == View.GONE) {
				ProgressWheel pb = (ProgressWheel) view.findViewById(R.id.downlaodProgressBar);
				// The task is looked up again by id so its current status comes from
				// DownloadManager; when no task is found, only the nested list is redrawn.
				DownloadTask dt = DownloadManager.getInstance().findDownloadTaskById(downloadTask.getId());
				if(dt!=null){
					if(dt.getStatus() != DownloadTask.STATUS_FINISHED){
						final DownloadManager dm = DownloadManager.getInstance();
						if (dt != null) {
							// Running switches to paused and paused to running, with the progress
							// wheel background changed to match; other unfinished states are left
							// as they are.
							if (dt.getStatus() == DownloadTask.STATUS_RUNNING) {
								dm.pauseDownload(dt);
								pb.setBackgroundResource(R.drawable.download_continue);
							} else if (dt.getStatus() ==DownloadTask.STATUS_PAUSED) {
								dm.resumeDownload(dt);
								pb.setBackgroundResource(R.drawable.download_stop);
							}
						}
					}else{
						String mimeType  = dt.getMimeType();
						// contains is used on the MIME type, so a value with parameters after the
						// type still matches.
						if (mimeType.contains("application/pdf")) {
							openPdf(savePath);
						} else if (mimeType.contains("video/mp4")) {
							Intent intent = new Intent(context,AbstractVideoPlayerActivity.getPlayerClass());
							intent.putExtra("local_path", savePath);
							intent.putExtra("name", name);
							intent.putExtra("course_id", downloadTask.getCourseId());
							intent.putExtra("episode_id", downloadTask.getId());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							// Any other finished type goes to WebViewActivity with the saved path
							// as action_url1 and the episode name as back text.
							Intent it = new Intent(context,WebViewActivity.class);
							it.putExtra("action_url1", savePath);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("backText", name);
							context.startActivity(it);
						}
					}
				}else{
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
				}
			} else {
				holder.checkItem.toggle();
				// Both maps use the key "parentPosition~position", so parent 2, child 0 is stored
				// as "2~0"; the first holds the new checked state, the second marks the entry as
				// clicked.
				EpisodeReplyAdapter.getIsSelected().put(holder.parentPosition+"~"+ position, holder.checkItem.isChecked());
				EpisodeReplyAdapter.getIsClickToSelected().put(holder.parentPosition+"~"+ position, true);
				// The delete cache follows the checkbox: checking adds the episode's DownloadTask,
				// unchecking removes it.
				if (holder.checkItem.isChecked() == true) {
					dActivity.addToDeleteCache((DownloadTask) cm.get("downloadTask"));
				} else {
					dActivity.removeToDeleteCache((DownloadTask) cm.get("downloadTask"));
				}
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}

		}
	}

	private void openPdf(String savePath) {
		// The saved path is sent as ACTION_VIEW data to the MuPDF activity.
		Uri uri = Uri.parse(savePath);


		Intent intent = new Intent(context, MuPDFActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);


		// When no activity matches, the exception is only printed, so the tap has no visible
		// effect.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}
}
