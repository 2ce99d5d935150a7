/*
 * Parses the episodes array of the course JSON into Episode objects, lazily on first need. The
 * list is kept in one field that both the list adapter and the click handling read, and
 * onDataAvailable replaces it and refreshes the adapter once that exists. A tap or
 * findAndPlayEpisode ends in playEpisode, which branches on content_format and passes the player
 * course_id, episode_id, start_position and, for finished downloads, local_path. PDFs are first
 * fetched by HttpFileDownload, with a progress dialog up until the download listener answers.
 */
package cn.com.calvonix.mlearn.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseDownloadSelActivity;
import cn.com.calvonix.mlearn.activity.WebViewActivity;
import cn.com.calvonix.mlearn.activity.player.AbstractVideoPlayerActivity;
import cn.com.calvonix.mlearn.adapter.EpisodeAdapter;
import cn.com.calvonix.mlearn.bean.Episode;
import cn.com.calvonix.mlearn.utils.HttpFileDownload;
import cn.com.calvonix.mlearn.utils.HttpFileDownloadListener;
import cn.com.calvonix.mlearn.utils.Util;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Lists the course's episodes and opens one on tap: videos ("9") in the player, PDFs ("3") in the
 * PDF viewer after download, anything else ("10" slides etc.) in WebViewActivity.
 */
public class Fragment_episodes extends CourseFragment {
	private ListView episodesListView;
	private EpisodeAdapter episodeAdapter;
	/**
	 * Null until the course JSON is first parsed, either from the "dataString" argument or from
	 * onDataAvailable, which may come before the view exists.
	 */
	private ArrayList<Episode> episodes = null;
	private String courseId;

	public Fragment_episodes() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_episodes, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		episodesListView = (ListView) getView().findViewById(R.id.episodesListView);
		// The adapter is created only here, so data arriving earlier only sets the field, which
		// getEpisodes then hands to the adapter.
		episodeAdapter = new EpisodeAdapter(getActivity(), episodesListView);
		episodeAdapter.setEpisodes(getEpisodes());
		episodesListView.setAdapter(episodeAdapter);
		episodesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the field at click time, which is the same list object the
				// adapter was last given, so rows and episodes stay aligned.
				playEpisode(episodes.get(position));
			}
		});
	}

	@Override
	public void onDataAvailable(String dataString) {
		// Called on every load of the course screen, with null when nothing was loaded.
		if (Util.isEmpty(dataString)) {
			return;
		}
		// The new list replaces the field and goes to the adapter as the same object.
		episodes = parseData(dataString);
		if (episodeAdapter != null) {
			episodeAdapter.setEpisodes(episodes);
			episodeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Plays the first episode not yet learned (status 0 or 1), or else the first one. Does nothing
	 * when the course has no episodes.
	 */
	public void findAndPlayEpisode() {
		// Example: statuses [2, 1, 0] play the second episode; [2, 2] fall back to the first.
		ArrayList<Episode> list = getEpisodes();
		if (list.isEmpty()) {
			return;
		}
		Episode episode = list.get(0);
		for (Episode e : list) {
			if (!isLearned(e)) {
				episode = e;
				break;
			}
		}
		playEpisode(episode);
	}

	/**
	 * Status 0 is unlearned and 1 learning; any other value counts as learned, as in EpisodeAdapter.
	 */
	private static boolean isLearned(Episode e) {
		return e.getStatus() != 0 && e.getStatus() != 1;
	}

	private ArrayList<Episode> getEpisodes() {
		// Requires the fragment arguments. Once parsed, even to an empty list, the field is reused
		// and the argument is not read again.
		if (episodes == null) {
			episodes = parseData(getArguments().getString("dataString"));
		}
		return episodes;
	}

	/**
	 * Reads the episodes with CourseDownloadSelActivity.parseEpisode. Episodes read before a
	 * missing key are kept.
	 */
	private ArrayList<Episode> parseData(String dataString) {
		ArrayList<Episode> episodeList = new ArrayList<Episode>();
		if (Util.isEmpty(dataString)) {
			return episodeList;
		}
		try {
			// courseId is refreshed on every non-empty parse; playEpisode passes it as the
			// course_id extra.
			courseId = getArguments().getString("course_id");
			// A JSONException ends the loop, but the list built so far is still returned. For
			// example, if the third element is not an object, getJSONObject throws and the first
			// two are kept.
			JSONArray eArray = new JSONObject(dataString).getJSONArray("episodes");
			for (int i = 0; i < eArray.length(); i++) {
				episodeList.add(CourseDownloadSelActivity.parseEpisode(eArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			KJLoger.log("Fragment_episodes parseData:", e.toString());
		}
		return episodeList;
	}

	private void playEpisode(Episode episode) {
		Activity activity = getActivity();
		String format = episode.getContent_format();
		String url = episode.getPlay_url();
		if ("9".equals(format)) {
			// The player class is chosen from the remote URL alone, so a local_path does not
			// change which player opens.
			Intent intent = new Intent(activity, AbstractVideoPlayerActivity.getPlayerClass(url));
			intent.putExtra("remote_path", url);
			intent.putExtra("name", episode.getName());
			intent.putExtra("course_id", courseId);
			intent.putExtra("episode_id", episode.getEpisode_id());
			// The players resume from the larger of this and their own saved position, in the
			// unit they report as progress. A learned episode starts again from the beginning.
			intent.putExtra("start_position", isLearned(episode) ? 0 : episode.getProgress());
			DownloadTask task = DownloadManager.getInstance().findDownloadTaskById(episode.getEpisode_id());
			// Only a task in STATUS_FINISHED supplies local_path; an unfinished or missing
			// download is streamed from remote_path.
			if (task != null && task.getStatus() == DownloadTask.STATUS_FINISHED) {
				intent.putExtra("local_path", task.getDownloadSavePath());
			}
			startActivity(intent);
		} else if ("3".equals(format)) {
			openPdf(activity, episode);
		} else {
			// Any other format, null included, opens the play URL in WebViewActivity with the
			// episode name as desc.
			Intent it = new Intent(activity, WebViewActivity.class);
			it.putExtra("action_url1", url);
			it.putExtra("desc", episode.getName());
			startActivity(it);
		}
	}

	private void openPdf(final Activity activity, final Episode episode) {
		// Both listener callbacks dismiss this dialog first; it stays on screen until one of them
		// runs.
		final ProgressDialog dialog = ProgressDialog.show(activity, null, "正在加载...");
		HttpFileDownload.get().download(episode.getPlay_url(), "pdf",
				activity.getApplicationContext(), new HttpFileDownloadListener() {
					@Override
					public void onDownloadSuccess(File file) {
						dialog.dismiss();
						Intent intent = new Intent(activity, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						// The absolute file path goes in as the data URI as it is, without a file
						// scheme.
						intent.setData(Uri.parse(file.getAbsolutePath()));
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							KJLoger.log("Fragment_episodes openPdf:", e.toString());
						}
					}

					@Override
					public void onDownloadFailed(String msg) {
						dialog.dismiss();
						// When the downloader gives no message, a fixed failure text is shown
						// instead.
						if (msg == null) {
							msg = "PDF文件下载失败";
						}
						Toast.makeText(activity.getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
