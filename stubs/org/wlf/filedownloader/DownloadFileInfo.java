package org.wlf.filedownloader;

/**
 * Replacement of wlfcolin's FileDownloader library (org.wlf.filedownloader, not served): what is
 * known of one download, as handed to the status listeners.
 */
public class DownloadFileInfo {

    private final String url;
    private final String filePath;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return url + " -> " + filePath;
    }

}
