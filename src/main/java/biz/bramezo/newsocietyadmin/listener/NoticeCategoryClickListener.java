/*
 * Callback that hands a clicked notice's details to its receiver as an Android Bundle.
 */
package biz.bramezo.newsocietyadmin.listener;

import android.os.Bundle;

public interface NoticeCategoryClickListener {

    void onNoticeClicked(Bundle noticeDetails);
}
