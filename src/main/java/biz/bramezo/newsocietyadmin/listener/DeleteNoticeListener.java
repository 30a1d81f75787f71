/*
 * Callback with no arguments, run when a notice is deleted.
 */
package biz.bramezo.newsocietyadmin.listener;

public interface DeleteNoticeListener {
    public void onDeleteNotice();
}
