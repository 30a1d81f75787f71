/*
 * Inflates the given layout against the supplied parent without attaching it, and returns it with
 * no data or listeners added.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NoDataAvailableView extends BaseView {

    public NoDataAvailableView(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int layoutId, ViewGroup adapter) {
        return mInflater.inflate(layoutId, adapter, false);
    }

}
