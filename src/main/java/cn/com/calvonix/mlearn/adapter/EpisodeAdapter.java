/*
 * Lists a course's episodes with a learning-status icon, a content-type icon and a download label,
 * optionally with a checkbox on each row for choosing episodes. The selection state lives in a
 * static map keyed by position and shared by every instance. For an episode whose download is
 * unfinished, getView hands off to updateView, which writes the row's label as a percentage and
 * reschedules itself through ProgressHandler each second while the row stays on screen.
 */
package cn.com.calvonix.mlearn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.bean.Episode;
import cn.com.calvonix.mlearn.utils.FileSizeUtil;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.EpisodeViewHolder;

import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every EpisodeAdapter and replaced each time the four-argument
	 * constructor runs; keys are row positions.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private LayoutInflater mInflater;
	private ArrayList<Episode> eListData = null;
	private boolean selectListView = false;
	
	ProgressHandler progressHandler = null; 
	
	ListView downloadListView; 
	/**
	 * Leaves the episode list and selection map as they are; setEpisodes supplies the data, and
	 * selection mode stays off.
	 */
	public EpisodeAdapter(Context context,ListView downloadListView) {
		this.mInflater = LayoutInflater.from(context);
		this.downloadListView = downloadListView;
	}

	
	public EpisodeAdapter(Context context, ArrayList<Episode> pData,boolean sel,ListView downloadListView) {
		this.eListData = pData;
		this.mInflater = LayoutInflater.from(context);
		this.selectListView = sel;
		isSelected = new HashMap<Integer, Boolean>();
		this.downloadListView = downloadListView;
		// Seeds one false entry per episode so getView can unbox a value for each position.
		initDate();
	}
	
	public void setEpisodes(ArrayList<Episode> episodeData) {
		this.eListData = episodeData;
	}

	private void initDate() {
		if(eListData!=null){
			for (int i = 0; i < eListData.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return eListData == null ? 0 : eListData.size();
	}

	@Override
	public Object getItem(int position) {
		return eListData == null ? null : eListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpisodeViewHolder viewHolder = new EpisodeViewHolder();

		if (convertView == null) {
			// Selection mode picks a layout with a checkbox and hides that layout's status icon.
			if(selectListView){
				convertView = mInflater.inflate(R.layout.episodes_listview_item_with_check, null);
			}else{
				convertView = mInflater.inflate(R.layout.episodes_listview_item, null);
			}
			
			viewHolder.course_type_iconView = (ImageView) convertView.findViewById(R.id.course_type_icon);
			viewHolder.status_iconView = (ImageView) convertView.findViewById(R.id.status_icon);
			viewHolder.episode_nameView = (TextView) convertView.findViewById(R.id.episode_name);
			viewHolder.cacheTv = (TextView) convertView.findViewById(R.id.cacheTv);
			if(selectListView){
				viewHolder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				viewHolder.status_iconView.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EpisodeViewHolder) convertView.getTag();
		}

		
		String episode_id = ((Episode)getItem(position)).getEpisode_id();
		int status =((Episode)getItem(position)).getStatus();
		String type = ((Episode)getItem(position)).getContent_format();
		
		viewHolder.episode_nameView.setText(((Episode)getItem(position)).getName());
		
		// Statuses 0 and 1 get their own icons; every other value, negatives included, gets the
		// learned icon.
		if(status == 0){
			viewHolder.status_iconView.setImageResource(R.drawable.ls_unlearned);
		}else if(1 == status){
			viewHolder.status_iconView.setImageResource(R.drawable.ls_learning);
		}else {
			viewHolder.status_iconView.setImageResource(R.drawable.ls_learned);
		}		
		
		// Content format codes are compared as strings; null or unmatched codes get the generic
		// icon.
		if("3".equals(type)){
			viewHolder.course_type_iconView.setImageResource(R.drawable.document);
		}else if("10".equals(type)){
			viewHolder.course_type_iconView.setImageResource(R.drawable.slide);
		}else if("9".equals(type)){
			viewHolder.course_type_iconView.setImageResource(R.drawable.video);
		}else{
			viewHolder.course_type_iconView.setImageResource(R.drawable.other_doc);
		}
		
		DownloadTask fdt = DownloadManager.getInstance().findDownloadTaskById(episode_id);
		// Util.isDownloadable must also pass; when either check fails the label is hidden, so a
		// reused row does not show another episode's size or progress.
		if (fdt != null && Util.isDownloadable()) {
			viewHolder.cacheTv.setVisibility(View.VISIBLE);
			if(fdt.getStatus() == DownloadTask.STATUS_FINISHED){
				viewHolder.cacheTv.setText(FileSizeUtil.getAutoFileOrFilesSize(fdt.getDownloadSavePath()));
			}else{
				// An unfinished download has its label written by updateView, which also starts
				// the polling.
				updateView(position);
			}
		}else{
			viewHolder.cacheTv.setVisibility(View.GONE);
		}
		
		// Episodes that already have a download task get their checkbox hidden and forced
		// unchecked; the others show it, also in a row reused from such an episode.
		if(selectListView){
			viewHolder.item_cb.setVisibility(View.VISIBLE);
			// Precondition: getIsSelected must hold an entry for this position, because the
			// Boolean is unboxed.
			viewHolder.item_cb.setChecked(getIsSelected().get(position));
			List<DownloadTask> dList = DownloadManager.getInstance().getAllDownloadTask();
			for(DownloadTask dt:dList){
				if(dt.getId().equals(((Episode)getItem(position)).getEpisode_id())){
					viewHolder.item_cb.setVisibility(View.GONE);
					viewHolder.item_cb.setChecked(false);
				}
			}
		}
		
		return convertView;
	}
	
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		EpisodeAdapter.isSelected = isSelected;
	}
	
	public void updateView(int itemIndex)
	{
	    int visiblePosition = downloadListView.getFirstVisiblePosition();
	    // Turns the adapter position into a child index of the list: item 12 with the first
	    // visible row at 10 is child 2.
	    int visibleIndex = itemIndex - visiblePosition;
	    
	    // A row above the screen is not updated and nothing is scheduled, which ends polling for
	    // it.
	    if(visibleIndex<0){
	    	return;
	    }
	    	
	    // getChildAt returns null for a row not laid out yet or below the visible range; it is
	    // checked again a second later, if it is then on screen.
	    View view= downloadListView.getChildAt(visibleIndex);
	    if(view!=null){
	    	EpisodeViewHolder holder = (EpisodeViewHolder) view.getTag();
	    	
	    	String episode_id = ((Episode)getItem(itemIndex)).getEpisode_id();
	    	
	    	holder.cacheTv = (TextView) view.findViewById(R.id.cacheTv);
	    	
			DownloadTask dt = DownloadManager.getInstance().findDownloadTaskById(episode_id);
			if(dt!=null){
				long total = dt.getDownloadTotalSize();
		        long finishedSize = dt.getDownloadFinishedSize();
		        long progress = 0; 
		        // A total of 0, as before the size is known, leaves progress at 0 instead of
		        // dividing by zero; 3,000,000 of 12,000,000 bytes gives 25.
		        if(total>0L){
		        	progress = (finishedSize * 100L) / total;
		        }
		        
		        if(dt.getStatus() == DownloadTask.STATUS_FINISHED){
		        	holder.cacheTv.setText(FileSizeUtil.getAutoFileOrFilesSize(dt.getDownloadSavePath()));
				}else{
					holder.cacheTv.setText(progress+"%");
				}
		        
		        // A new Message is built for each schedule, since a Message already queued cannot
		        // be sent again.
		        Message message = new Message();
		        Bundle data = new Bundle();
		        data.putInt("itemIndex", itemIndex);
		        message.setData(data);
		        if(progressHandler==null){
		        	progressHandler = new ProgressHandler();
		        }
		        
		        // Keep polling every second until the download completes
		        if(progress<100 && dt.getStatus() != DownloadTask.STATUS_FINISHED){
		        	progressHandler.sendMessageDelayed(message, 1000); 
		        }
			}else{
				// With no task for this episode the label shows a fixed failure text and no
				// further poll is scheduled.
				holder.cacheTv.setText("下载失败");
			}
		}else{
		    // A row not laid out yet is retried a second later, without any status check.
		    Message message = new Message();
		    Bundle data = new Bundle();
		    data.putInt("itemIndex", itemIndex);
		    message.setData(data);
		    if(progressHandler==null){
		    	progressHandler = new ProgressHandler();
		    }
		     progressHandler.sendMessageDelayed(message, 1000);
		}
	}
	
	/**
	 * Created lazily, so it binds to the Looper of the thread that first calls updateView, which
	 * is the UI thread when that call comes from getView. Polling ends once the row is below the
	 * visible range or the screen is closed; getView starts it again when the row is scrolled back
	 * into view.
	 */
	class ProgressHandler extends Handler{
		@Override
		public void handleMessage(Message msg) { 
			// The index arrives in the message's Bundle under "itemIndex".
			int itemIndex= msg.getData().getInt("itemIndex");
			// Polling stops once the list is detached from its window, as after the screen closes,
			// or once the index is past the last visible row.
			if(downloadListView.isAttachedToWindow() && itemIndex <= downloadListView.getLastVisiblePosition()){
				updateView(itemIndex);
			}
		}
	}
}
