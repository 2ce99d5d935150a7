/*
 * Downloads a batch of episodes to local files in the background. onHandleIntent reads the
 * "downloadList" extra and hands each Episode to downLoad, which picks a target path and starts an
 * asynchronous KJHttp download. It then blocks on the finished semaphore until every started
 * download has reached onFinish. Since IntentService handles intents one at a time on one worker
 * thread, a later batch starts only after the earlier one ends. A partial wake lock held from
 * onCreate to onDestroy keeps the CPU awake meanwhile.
 */
package cn.com.calvonix.mlearn.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import cn.com.calvonix.mlearn.bean.Episode;

import java.io.File;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 普通的Service，可以用来处理耗时或优先级较低的任务，如果生命周期较长的话，可用多次添加任务
 */
public class CommonService extends IntentService {

	private WakeLock wakeLock = null;

	private boolean downloading = false;

	private final KJHttp kjh;

	/**
	 * Released by each download's onFinish. onHandleIntent waits for every download it started, so
	 * the service and its wake lock last until they have ended.
	 */
	private final Semaphore finished = new Semaphore(0);

	public CommonService() {
		super("CommonService");
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		kjh = new KJHttp(config);
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		long id = Thread.currentThread().getId();
		KJLoger.log("onHandleIntent intent所用的线程的ID:", "------>" + id);
		List<Episode> resultList = (List<Episode>) intent.getSerializableExtra("downloadList");
		KJLoger.log("onHandleIntent:", "您选择了：" + resultList.size());
		for (int i = 0; i < resultList.size(); i ++) { 
			Episode e = resultList.get(i);
			downLoad(e);
		}
		// Needs one permit per started download; an empty list needs zero permits and returns at
		// once.
		finished.acquireUninterruptibly(resultList.size());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		long id = Thread.currentThread().getId();
		KJLoger.log("Service所在线程的ID:", "------>" + id);
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CommonService.class.getName());
		wakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * The path is the FileUtils save folder for "mLearn/download", then the episode id, then an
	 * extension chosen by content format: "9" gives .mp4, "3" gives .pdf, and "10" or any other
	 * value gives .html. For example, id E7 with format 3 becomes E7.pdf.
	 */
	public void downLoad(Episode episode) {
		String type = episode.getContent_format();
		System.out.println("key= "+episode.getEpisode_id()+ " and value= " + episode.getPlay_url());		

		//创建文件目录
		File folder = FileUtils.getSaveFolder("mLearn/download");
		String saveFile = folder + File.separator + episode.getEpisode_id();

		//创建文件
		if ("9".equals(type)) {
			saveFile += ".mp4";
		} else if ("10".equals(type)) {
			saveFile += ".html";
		} else if ("3".equals(type)) {
			saveFile += ".pdf";
		} else {
			saveFile += ".html";
		}
		//已下载过，删除已下载文件
		File tempFile = new File(saveFile);
		// Removes a file left by an earlier download of the same episode and format, so the new
		// download writes a fresh file.
		if (tempFile.exists()) {
			tempFile.delete();
		}

		doDownLoading(saveFile, episode.getPlay_url());
	}

	/**
	 * Progress, success and failure are only logged, and onFinish releases one permit of finished.
	 * Nothing else is reported back to the caller.
	 */
	public void doDownLoading(final String saveFile, String downLoadUrl) {
		kjh.download(saveFile, downLoadUrl,
				new HttpCallBack() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						KJLoger.log("onLoading:", saveFile + "-->count:" + count
								+ "   current:" + current);
					}

					@Override
					public void onSuccess(byte[] t) {
						super.onSuccess(t);
						KJLoger.log("download onSuccess:", saveFile);
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						KJLoger.log("download errorNo:", strMsg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						KJLoger.log("download onFinish:", "onFinish");
						// This is the only place a permit is released, so onHandleIntent returns
						// only after onFinish has run once for each download it started.
						finished.release();
					}
				});
	}

}
