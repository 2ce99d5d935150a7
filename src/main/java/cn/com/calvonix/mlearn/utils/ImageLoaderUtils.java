/*
 * Shows an image from a URL in an ImageView through the shared ImageLoader instance. The URL is
 * first converted by URLtoUTF8Helper, and the image is cached in memory and on disk.
 */
package cn.com.calvonix.mlearn.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载
 * 
 */
public class ImageLoaderUtils {
	/*通用图片缓存加载选项*/
	public static DisplayImageOptions CACHE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	public static void loadImage(String url, ImageView imageView){
        ImageLoader.getInstance().displayImage(URLtoUTF8Helper.toUtf8String(url), imageView, CACHE_OPTIONS);
    }
}
