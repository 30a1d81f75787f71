/*
 * Builds one list row for a notice awaiting approval: getNewView copies the notice's expiry date,
 * description, type and reply-to address into the row's text views and wires its edit button. Edit
 * walks up to the row view, parses its tag as an index into the shared
 * UnapproveSwitchModel.ListReferenceId, and opens UnapproveEditNoticeFragment with that id under
 * "Ref_Id", so the code that fills the list must tag each row with its matching index.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.UnapproveEditNoticeFragment;
import biz.bramezo.newsocietyadmin.models.UnapproveNoticeModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;

public class UnapproveNoticeSingleView extends BaseView {

	private UnapproveNoticeModel curUnApprove = null;
	private TextView et_expDate, et_desp, et_notice_type, et_email;

	private Button btnDeactivate, btnApprove;

	private ImageButton btnEdit, btnDelete;

	private String userName;

	private String userId;
	
	

	public UnapproveNoticeSingleView(Context context) {
		super(context);
	}

	public View getNewView(int mResLayoutId, ViewGroup root,
			final UnapproveNoticeModel row) {
		View v = super.getNewView(mResLayoutId, root);

		DeviceResourceManager devicleResourceManager = new DeviceResourceManager(
				getContext());
		userId = devicleResourceManager.getDataFromSharedPref(
				"Ref_User_ID", true);
		userName = devicleResourceManager.getDataFromSharedPref(
				"UserName", true);

		devicleResourceManager.getDataFromSharedPref(
				"SocietyID", true);

		et_expDate = (TextView) v.findViewById(R.id.et_expDate);
		et_desp = (TextView) v.findViewById(R.id.et_desp);
		et_notice_type = (TextView) v.findViewById(R.id.et_notice_type);
		et_email = (TextView) v.findViewById(R.id.et_email);
		// This layout's edit button has the btnNotEdit id.
		btnEdit = (ImageButton) v.findViewById(R.id.btnNotEdit);

		curUnApprove = row;

		et_expDate.setText(row.getNoticeExpirtyDate());
		et_desp.setText(row.getBriefDescription());
		et_notice_type.setText(row.getNoticeType());
		et_email.setText(row.getReplyToMail());

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The row's tag (its list position) sits five levels above the button
				View mainView = (View) v.getParent().getParent().getParent()
						.getParent().getParent();
				Log.v("parent.getTag()", mainView.getTag().toString());
				UnapproveSwitchModel.ListReferenceId.get(Integer
						.parseInt(mainView.getTag().toString()));
				// A non-numeric tag makes parseInt throw NumberFormatException, and an index past
				// the list's end throws IndexOutOfBoundsException.
				Bundle bun = new Bundle();
				bun.putString(
						"Ref_Id",
						UnapproveSwitchModel.ListReferenceId.get(Integer
								.parseInt(mainView.getTag().toString())));
				UnapproveEditNoticeFragment frag = new UnapproveEditNoticeFragment();
				// The context is cast to MainActivity, so this view must be created with that
				// activity.
				frag.setArguments(bun);
				((MainActivity) UnapproveNoticeSingleView.this.getContext())
						.changeFragmentMain(frag);
			}
		});

		return v;
	}
}
