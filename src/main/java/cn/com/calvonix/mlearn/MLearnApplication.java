/*
 * Runs once per process, before any activity is created, so the image loader and download manager
 * singletons are ready before a screen asks for them; the push SDK starts last.
 */
package cn.com.calvonix.mlearn;

import android.app.Application;

import cn.com.calvonix.mlearn.utils.IDCreator;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xckevin.download.DownloadManager;

import org.kymjs.kjframe.utils.FileUtils;

/**
 * Sets up the image loader and the download manager before any screen uses them, and starts the
 * push service.
 */
public class MLearnApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Fragment_episodes uses this same manager to look up an episode's finished download by
		// episode id.
		DownloadManager.getInstance().init(this, FileUtils.getSaveFolder("mLearn/download"), new IDCreator());
		JPushInterface.init(this);
	}
}
