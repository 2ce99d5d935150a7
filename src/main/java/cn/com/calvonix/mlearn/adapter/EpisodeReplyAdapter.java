/*
 * Binds download items to rows inside one parent group of a MyListView, showing a title, an
 * optional check box and a circular progress wheel. Each item is a map holding "name",
 * "totalSize", "finishedSize", "selectAll", "id" and "downloadTask" values. Check state lives in
 * two static maps keyed "parentPosition~row", so every instance of the adapter reads and writes
 * the same maps, and each constructor replaces them with empty ones. getView binds a row and then
 * calls updateView. updateView looks the item's task up in the DownloadManager singleton and,
 * through ProgressHandler, re-runs itself once a second to move the wheel until the download ends.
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
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.view.EpisodeReplyViewHolder;
import cn.com.calvonix.mlearn.view.MyListView;

import com.todddavies.components.progressbar.ProgressWheel;
import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

//继承BaseAdapter和实现重用类
public class EpisodeReplyAdapter extends BaseAdapter{
	//listview
	private MyListView dlvEpisode;
	//父view下标
	private int parentPosition;
	//回复列表
	private List<HashMap<String, Object>> list;
	//定义listview选择Item变量
	private static HashMap<String, Boolean> isSelected;
	//定义listview选择Item变量-用于标记那个做了操作
	private static HashMap<String, Boolean> isClickToSelected;
	
	/**
	 * When true, getView shows each row's check box and sets it from isSelected; when false, the
	 * box is hidden.
	 */
	public boolean visiblecheck = false;
	/**
	 * Holder of the row most recently bound by getView; every call overwrites it, so it only means
	 * something inside one getView pass.
	 */
	private EpisodeReplyViewHolder viewHolder;
	//布局加载器
    private LayoutInflater inflater;
    
    public EpisodeReplyAdapter(Context context,List<HashMap<String, Object>> list,int parentPosition,MyListView dlvEpisode){
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        // Replacing the static maps here also drops the check state recorded under every other
        // parentPosition, not only this one.
        this.isSelected = new HashMap<String, Boolean>();
        this.isClickToSelected = new HashMap<String, Boolean>();
        this.parentPosition = parentPosition;
        this.dlvEpisode = dlvEpisode;
        initDate();
    }
    
    // 初始化所有item都不选中
	private void initDate() {
		// Seeds keys "p~0" through "p~(n-1)" with false; for example, parent 2 with three items
		// gives "2~0", "2~1" and "2~2".
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(this.parentPosition+"~"+i, false);
		}
	}
    
	@Override
	public int getCount() {
		return this.list.size();
	}

	public boolean isVisiblecheck() {
		return visiblecheck;
	}
	
	public void setVisiblecheck(boolean visiblecheck) {
		this.visiblecheck = visiblecheck;
	}
	
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//关联布局文件，创建view
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_download_reply, null);
			
            viewHolder = new EpisodeReplyViewHolder();
            
            viewHolder.tvEName = (TextView) convertView.findViewById(R.id.eName);
            viewHolder.checkItem = (CheckBox) convertView.findViewById(R.id.checkItem);
            viewHolder.progressBar = (ProgressWheel) convertView.findViewById(R.id.downlaodProgressBar);
            
            //为Check Item定位
            viewHolder.parentPosition = this.parentPosition;
            viewHolder.tvCache = (TextView) convertView.findViewById(R.id.cacheTv);
		
            //关联view，将view与holder联系起来
            convertView.setTag(viewHolder);
        } else {
            this.viewHolder = (EpisodeReplyViewHolder) convertView.getTag();
        }
		//设置checkBox被点击后的效果
        if (getIsClickToSelected().isEmpty()) {
        	// A row takes its check state from the item's "selectAll" flag unless
        	// isClickToSelected holds true for its key, which is the only case that keeps a state
        	// set by the user. The flag is unboxed below when the box is visible, so each item
        	// needs a non-null Boolean there.
        	getIsSelected().put(this.parentPosition+"~"+position, (Boolean)this.list.get(position).get("selectAll"));
        } else if (getIsClickToSelected().get(this.parentPosition+"~"+position) == null) {
        	getIsSelected().put(this.parentPosition+"~"+position, (Boolean)this.list.get(position).get("selectAll"));
        } else if(!getIsClickToSelected().get(this.parentPosition+"~"+position)) {
        	KJLoger.log("getIsClickToSelected:", "--->" + getIsClickToSelected().get(this.parentPosition+"~"+position));
			getIsSelected().put(this.parentPosition+"~"+position, (Boolean)this.list.get(position).get("selectAll"));
		}
        
        if (isVisiblecheck()) {
			//如果可见
        	this.viewHolder.checkItem.setVisibility(View.VISIBLE);
            //根据isSelected来设置checkbox的选中状况
            this.viewHolder.checkItem.setChecked(getIsSelected().get(this.parentPosition+"~"+position));
		} else {
			this.viewHolder.checkItem.setVisibility(View.GONE);
		}
        viewHolder.tvEName.setText(list.get(position).get("name").toString());
        // Both sizes are cast to Long and unboxed, so each item must hold them as non-null Long
        // values.
        long totalSize = (Long) list.get(position).get("totalSize");
        long finishedSize = (Long) list.get(position).get("finishedSize");
        int progress = 0;
        // A zero total leaves the wheel at 0 instead of dividing by zero. The percent is truncated
        // to an integer before scaling: 512 of 1024 gives 50, then 50 / 100.0 * 360.0 = 180
        // degrees; 999 of 1000 gives 99, then 356.
        if (totalSize > 0){
        	// 百分比换算为360度的进度
        	progress = (int) (100L * finishedSize / totalSize / 100.0 * 360.0);
        }
        // updateView works on the list's current child at this position, not necessarily on
        // convertView, and may start a one-second poll; the next line then sets the bound row from
        // the sizes cached in the item map.
        updateView(position);
        viewHolder.progressBar.setProgress(progress);
        
        DownloadTask dt = (DownloadTask) list.get(position).get("downloadTask");
        if(dt != null) {
        	// A finished task hides the wheel; a paused one shows the download_continue
        	// background, and any other status shows download_stop.
        	if(dt.getStatus() == DownloadTask.STATUS_FINISHED) {
        		viewHolder.progressBar.setVisibility(View.GONE);
        	} else {
        		viewHolder.progressBar.setVisibility(View.VISIBLE);
	        	if(dt.getStatus() == DownloadTask.STATUS_PAUSED) {
	        		viewHolder.progressBar.setBackgroundResource(R.drawable.download_continue);
	        	} else {
	        		viewHolder.progressBar.setBackgroundResource(R.drawable.download_stop);
	        	}
        	}
        }
		return convertView;
	}
	
	// 获取checkbox的选中状况
	public static HashMap<String, Boolean> getIsSelected() {
		// These static accessors let outside code read or replace the maps shared by all
		// instances.
		return isSelected;
	}

	public static void setIsSelected(HashMap<String, Boolean> isSelected) {
		EpisodeReplyAdapter.isSelected = isSelected;
	}

	public static HashMap<String, Boolean> getIsClickToSelected() {
		return isClickToSelected;
	}

	public static void setIsClickToSelected(HashMap<String, Boolean> isSelected) {
		EpisodeReplyAdapter.isClickToSelected = isSelected;
	}
	
	/**
	 * Created lazily by updateView; Handler's no-argument constructor binds to the current
	 * thread's Looper, so the first poll must be scheduled from a thread that has one, such as the
	 * UI thread running getView.
	 */
	ProgressHandler progressHandler = null;

	/**
	 * Maps the item index to a child of the list by subtracting the first visible position: with
	 * rows from 4 onward on screen, item 6 is child 2. An item above the visible range gets no
	 * update and no further poll.
	 */
	public void updateView(int itemIndex) {
		// 得到第一个可显示控件的位置，
		int visiblePosition = dlvEpisode.getFirstVisiblePosition();
		// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
		// 注意listview.getChildAt和getItem的区别
		if (itemIndex - visiblePosition >= 0) {
			// 得到要更新的item的view
			View view = dlvEpisode.getChildAt(itemIndex
					- visiblePosition);
			if (view != null) {
				EpisodeReplyViewHolder holder = (EpisodeReplyViewHolder) view
						.getTag();
				// The item's "id" keys DownloadManager.findDownloadTaskById, and here the live
				// task's sizes, not the map's cached ones, drive the wheel.
				String taskId = (String) ((HashMap<String, Object>) this.getItem(itemIndex))
						.get("id");
				// The views are looked up again from the row itself, so the holder's references
				// match the view being updated.
				holder.tvCache = (TextView) view.findViewById(R.id.cacheTv);
				holder.progressBar = (ProgressWheel) view.findViewById(R.id.downlaodProgressBar);
				DownloadManager dm_epsiode = DownloadManager.getInstance();
				final DownloadTask dt = dm_epsiode.findDownloadTaskById(taskId);
				if(dt != null) {
					final long totalSize = dt.getDownloadTotalSize();
					final long finishedSize = dt.getDownloadFinishedSize();
					int progress = 0;
					if (totalSize > 0){
						// Same degree formula as in getView: the integer percent is scaled to 0 to
						// 360.
						progress = (int) (100L * finishedSize / totalSize / 100.0 * 360.0);
					}
					holder.progressBar.setProgress(progress);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("itemIndex", itemIndex);
					message.setData(data);
					
					if(dt.getStatus() == DownloadTask.STATUS_FINISHED) {
		        		holder.progressBar.setVisibility(View.GONE);
		        	}
					// Keeps polling once a second until a full 360 or STATUS_FINISHED.
					if(progress < 360 && dt.getStatus() != DownloadTask.STATUS_FINISHED) {
						// Only a download that is still running schedules the next call, which
						// ends the loop once it completes.
						if(progressHandler == null) {
							progressHandler = new ProgressHandler();
						}
						progressHandler.sendMessageDelayed(message, 1000);
					}
				} else {
					// With no task for the id, the wheel is hidden, the failure text goes into
					// cacheTv, and no further poll is scheduled.
					holder.progressBar.setVisibility(View.GONE);
					holder.tvCache.setText("下载失败");
				}
			} else {
				// The item is at or past the first visible row but has no child view, because it
				// lies below the last visible row or is not laid out yet, so it polls again in a
				// second without touching any view.
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("itemIndex", itemIndex);
				message.setData(data);
				
				if(progressHandler == null) {
					progressHandler = new ProgressHandler();
				}
				progressHandler.sendMessageDelayed(message, 1000);
			}
		}
	}

	/**
	 * Re-runs updateView for the "itemIndex" in the message data, which drives the one-second
	 * refresh loop. The loop ends once the screen is closed or the list shows another adapter.
	 */
	class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			final int itemIndex = msg.getData().getInt("itemIndex");
			if (dlvEpisode.isAttachedToWindow() && dlvEpisode.getAdapter() == EpisodeReplyAdapter.this) {
				updateView(itemIndex);
			}
		}
	}
	
}
