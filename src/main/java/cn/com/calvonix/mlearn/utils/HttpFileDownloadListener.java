/*
 * Result callbacks for HttpFileDownload.download; onDownloadFailed may receive a null message.
 */
package cn.com.calvonix.mlearn.utils;

import java.io.File;

/**
 * 文件下载回调
 */
public interface HttpFileDownloadListener {
    void onDownloadFailed(String msg);
    void onDownloadSuccess(File file);
}
