/*
 * Builds one member search-result row by inflating a layout and copying a MemberSearchModel's six
 * display values into its text views.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.MemberSearchModel;

public class SearchResultSingleView extends BaseView {
	public SearchResultSingleView(Context context) {
		super(context);
	}

	/**
	 * Gets the row from BaseView.getNewView, so the layout passed in must contain all six ids, or
	 * findViewById returns null and setText throws. Each getter's value is shown as it is, with no
	 * formatting.
	 */
	public View getNewView(int layout_res_id, ViewGroup parent, MemberSearchModel memberListModel) {
		View retView = super.getNewView(layout_res_id, parent);
		TextView tvBadgeNo= (TextView) retView.findViewById(R.id.tv_searchResult_badgeNo);
		TextView tvName = (TextView) retView.findViewById(R.id.tv_searchResult_name);
		TextView tvFlatNo = (TextView) retView.findViewById(R.id.tv_searchResult_flatNo);
		TextView tvCategory = (TextView) retView.findViewById(R.id.tv_searchResult_category);
		TextView tvGender = (TextView) retView.findViewById(R.id.tv_searchResult_gender);
		TextView tvPhnNo= (TextView) retView.findViewById(R.id.tv_searchResult_phone);

		tvBadgeNo.setText(memberListModel.getBadgeNo());
		tvName.setText(memberListModel.getName());
		tvFlatNo.setText(memberListModel.getFlat());
		tvCategory.setText(memberListModel.getCategory());
		tvGender.setText(memberListModel.getGender());
		tvPhnNo.setText(memberListModel.getContactNo());

		return retView;
	}
}
