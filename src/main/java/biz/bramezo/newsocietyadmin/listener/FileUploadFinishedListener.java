/*
 * Callback that reports a finished upload with its adapter position, document title and URL.
 */
package biz.bramezo.newsocietyadmin.listener;

public interface FileUploadFinishedListener {
    void fileUploadFinished(int adapterPosition, String documentTitle, String documentUrl);
}
