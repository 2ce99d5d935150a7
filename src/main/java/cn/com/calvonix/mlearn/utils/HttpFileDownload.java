/*
 * Downloads a file once per URL into a folder under the app root and reports the result to a
 * HttpFileDownloadListener. The file name comes from the URL. A success flag, saved through
 * SharedPreferencesUtil after a complete write, lets later calls for the same URL reuse the file
 * without a request. Network work runs through an OkHttp call with 10-second timeouts. Its
 * callbacks run off the main thread, so results are posted to the main looper through one lazily
 * created Handler, shared by the single instance from get().
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载工具类
 */
public class HttpFileDownload {
    private static final long DEFAULT_TIMEOUT_MS = 10000;

    private static HttpFileDownload httpFileDownload;

    private Handler handler;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from creating two instances.
     */
    public static HttpFileDownload get() {
        if (httpFileDownload == null) {
            synchronized (HttpFileDownload.class) {
                if (httpFileDownload == null) {
                    httpFileDownload = new HttpFileDownload();
                }
            }
        }
        return httpFileDownload;
    }

    private HttpFileDownload() {
    }

    /**
     * @param url            文件下载地址
     * @param saveDir        下载后文件的存放位置（相对应用根目录）
     * @param context
     * @param listener       下载结果回调
     */
    public void download(final String url, String saveDir, final Context context, final HttpFileDownloadListener listener) {
        File parentFile = FileUtil.getAppRootFile();
        final File downloadFile = new File(parentFile, saveDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        // saveDir is created if absent, and the same URL always yields the same file name, which
        // both the reuse check and the write use.
        final File file = new File(downloadFile, getNameFromUrl(url));

        boolean downloadSuccess = SharedPreferencesUtil.getDownloadSuccess(context, url);

        // Reuse needs both the saved flag and a regular file at the path, so a deleted file is
        // downloaded again. This branch calls the listener at once on the caller's thread, not
        // through the handler.
        if (downloadSuccess && file.exists() && file.isFile()) {
            listener.onDownloadSuccess(file);
        } else {
            Log.d("HttpFileDownload", "download: " + url);

            final OkHttpClient okHttpClient = makeOkHttpClientDownload();
            Request request = null;
            try {
                // Building the request throws for an address OkHttp cannot parse. That failure is
                // reported synchronously with a message, while every later failure passes null.
                request = new Request.Builder().url(url).build();
            } catch (Exception e) {
                listener.onDownloadFailed("服务器PDF文件地址有误");
                return;
            }
            //异步请求，结果在主线程中处理
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    //请求失败
                    requestFailure(listener,context);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Only a 2xx response is written; any other status closes the body and is
                    // reported as a failure.
                    if (response.isSuccessful()){
                        byte[] buf = new byte[2048];
                        InputStream is = null;
                        BufferedOutputStream bos = null;
                        try {
                            is = response.body().byteStream();
                            bos = new BufferedOutputStream(new FileOutputStream(file));

                            int len = 0;
                            // Copies the body in 2048-byte chunks until read returns -1 at the end
                            // of the stream, overwriting any earlier file at that path.
                            while ((len = is.read(buf)) != -1) {
                                bos.write(buf, 0, len);
                            }
                            bos.flush();

                            if(handler == null){
                                handler = new Handler(context.getMainLooper());
                            }
                            // The success flag is saved only after the whole body was written and
                            // flushed, so a write that fails midway leaves no flag and the next
                            // call downloads again.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloadSuccess(file);
                                    SharedPreferencesUtil.saveDownloadSuccess(context, url);
                                }
                            });
                        } catch (Exception e) {
                            //文件读写失败
                            requestFailure(listener,context);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }else {
                        //请求失败
                        response.body().close();
                        requestFailure(listener,context);
                    }
                }
            });
        }
    }

    private void requestFailure(final HttpFileDownloadListener listener, final Context context) {
        if(handler == null){
            handler = new Handler(context.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(null);
            }
        });
    }

    /**
     * @param url
     * @return 地址的MD5值加上.pdf后缀
     */
    private String getNameFromUrl(String url) {
        String output = MD5Util.getMD5(url);
        return output + ".pdf";
    }


    // ====================================================

    private OkHttpClient makeOkHttpClientDownload() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Each download builds a new client whose connect, read and write timeouts are all
        // DEFAULT_TIMEOUT_MS, 10000 ms.
        okHttpClient.setConnectTimeout(getTimeOutMS(), TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(getTimeOutMS(), TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(getTimeOutMS(), TimeUnit.MILLISECONDS);

        return okHttpClient;
    }

    private long getTimeOutMS() {
        return DEFAULT_TIMEOUT_MS;
    }

}
