package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

/**
 * Replacement of wlfcolin's FileDownloader library (org.wlf.filedownloader, not served), with only
 * the members the app calls (EditMeetingFragment.downloadFile): start(url) downloads the URL on a
 * worker thread with HttpURLConnection into the configured folder, under the last segment of the
 * URL's path, retrying as configured, and reports completed or failed to the registered
 * listeners on the main thread.
 */
public class FileDownloader {

    private static FileDownloadConfiguration configuration;
    private static final List<OnFileDownloadStatusListener> listeners = new ArrayList<OnFileDownloadStatusListener>();

    public static void init(FileDownloadConfiguration config) {
        configuration = config;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Unlike the library, which records each download and can pause and resume it from where it
     * stopped, this stub starts a fresh thread for each call, and each attempt writes the file
     * again from its first byte.
     */
    public static void start(final String url) {
        final FileDownloadConfiguration config = configuration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = url.substring(url.lastIndexOf('/') + 1);
                File file = new File(config.downloadDir, path);
                DownloadFileInfo info = new DownloadFileInfo(url, file.getPath());
                IOException failure = null;
                for (int attempt = 0; attempt <= config.retryTimes; attempt++) {
                    try {
                        download(url, file, config.connectTimeout);
                        report(info, null);
                        return;
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                // This fail reason holds only the URL and the exception text, without the failure
                // type that the library's reason carries.
                report(info, new FileDownloadStatusFailReason(url, failure.toString()));
            }
        }).start();
    }

    private static void download(String url, File file, int connectTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void report(final DownloadFileInfo info, final FileDownloadStatusFailReason failReason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : new ArrayList<OnFileDownloadStatusListener>(listeners)) {
                    if (failReason == null) {
                        listener.onFileDownloadStatusCompleted(info);
                    } else {
                        listener.onFileDownloadStatusFailed(failReason.getUrl(), info, failReason);
                    }
                }
            }
        });
    }

}
