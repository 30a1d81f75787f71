/*
 * Inflates the given layout against root without attaching it and adds no behavior to the returned
 * view.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BlankView extends BaseView {
	

	public BlankView(Context context) {
		super(context);
	}

	@Override
	public  View getNewView(int res, ViewGroup root) {
		View view = mInflater.inflate(res, root, false);
		return view;
	}
}
