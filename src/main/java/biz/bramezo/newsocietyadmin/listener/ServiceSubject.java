/*
 * Subject side of an observer pair: one completion listener is set, removed with no argument, and
 * notified.
 */
package biz.bramezo.newsocietyadmin.listener;

public interface ServiceSubject {

    void setOnServiceCompletedListener(OnServiceFinishedListener onServiceFinishedListener);

    void removeOnServiceCompletedListener();

    void notifyListener();
}
