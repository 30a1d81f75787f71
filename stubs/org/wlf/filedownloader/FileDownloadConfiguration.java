package org.wlf.filedownloader;

import android.content.Context;

/**
 * Replacement of wlfcolin's FileDownloader library (org.wlf.filedownloader, not served): the
 * download settings, with only the members the app calls (EditMeetingFragment.downloadFile).
 */
public class FileDownloadConfiguration {

    final String downloadDir;
    final int retryTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        retryTimes = builder.retryTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private String downloadDir;
        private int retryTimes;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            downloadDir = context.getFilesDir().getAbsolutePath();
        }

        public Builder configFileDownloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            retryTimes = times;
            return this;
        }

        public Builder configConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }

}
