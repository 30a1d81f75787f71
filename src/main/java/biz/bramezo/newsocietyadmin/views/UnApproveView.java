/*
 * Builds one list row for a member awaiting approval and handles that row's edit and delete
 * buttons. getNewView reads the signed-in user and society ids from shared preferences, fills the
 * row's text views from the model and wires both buttons. Edit opens the member-edit fragment with
 * the reference id stored at the row's tag position in UnapproveSwitchModel.ListReferenceId, so
 * whoever fills the list must set that tag and that list in step. Delete asks for confirmation,
 * shows a progress dialog, then DeleteUser posts the request; its callback dismisses that dialog,
 * shows the server's message, and on OK moves to the approved-residents fragment.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.Approved_Resident_Fragment;
import biz.bramezo.newsocietyadmin.fragments.Unn_Edit_Member_Fragment;
import biz.bramezo.newsocietyadmin.models.UnApprovUserModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UnApproveView extends BaseView {

	private UnApprovUserModel curUnApprove = null;
	/**
	 * These widget references are overwritten on every getNewView call, so when one instance
	 * builds several rows they point at the last row's widgets; the listeners work from the
	 * captured row parameter instead.
	 */
	private TextView name, phone, intercom, email,ownr_ten,block,flat,joined_on;
	private Button btnDeactivate, btnApprove;
	private ImageButton btnEdit, btnDelete;
	/**
	 * Filled from shared preferences in getNewView; societyId and userId go into the delete body,
	 * so DeleteUser depends on getNewView having run first.
	 */
	private String userName;
	private String userId;
	private String societyId;
	/**
	 * Created when a delete is confirmed and dismissed by the DeleteUser callback; one field is
	 * shared by every row this instance built.
	 */
	private ProgressDialog pdialog;
	
	public UnApproveView(Context context) {
		super(context);
	}

	/**
	 * row is final so each row's listeners keep their own model even when one instance of this
	 * view builds the whole list.
	 */
	public View getNewView(int mResLayoutId, ViewGroup root,
			final UnApprovUserModel row) {
		View v = super.getNewView(mResLayoutId, root);

		DeviceResourceManager devicleResourceManager = new DeviceResourceManager(
				getContext());
		userId = devicleResourceManager.getDataFromSharedPref(
				"Ref_User_ID", true);
		userName = devicleResourceManager.getDataFromSharedPref(
				"UserName", true);
		societyId = devicleResourceManager.getDataFromSharedPref(
				"SocietyID", true);
		
		name = (TextView) v.findViewById(R.id.et_name);
		phone = (TextView) v.findViewById(R.id.et_phone);
		intercom = (TextView) v.findViewById(R.id.et_intercom);
		email = (TextView) v.findViewById(R.id.et_email);
		block = (TextView) v.findViewById(R.id.et_block);
		btnEdit = (ImageButton)v.findViewById(R.id.btnEdit);
		btnDelete = (ImageButton)v.findViewById(R.id.btnDelete);
		flat = (TextView)v.findViewById(R.id.et_flat);
		ownr_ten = (TextView)v.findViewById(R.id.et_ownr_ten);
		joined_on = (TextView)v.findViewById(R.id.et_joinedon);
		
		
		curUnApprove = row;
		
		name.setText(row.getName());
		phone.setText(row.getPhone());
		
		// An intercom that arrives as the text "null" or as blank is shown empty; any other value
		// is trimmed, so " 12 " shows as "12".
		if (row.getIntercom().equals("null") || row.getIntercom().equals("") || row.getIntercom().equals(null) || TextUtils.isEmpty(row.getIntercom().toString())) {
			intercom.setText("");
		}else{
			intercom.setText(row.getIntercom().toString().trim());
		}
		
		email.setText(row.getEmail());
		block.setText(row.getBlock());
		flat.setText(row.getFlat());
		ownr_ten.setText(row.getOwnr_ten());
		joined_on.setText(row.getJoinedOn());
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The row's tag (its list position) sits five levels above the button
				View mainView = (View) arg0.getParent().getParent().getParent().getParent().getParent();
				Log.v("parent.getTag()",mainView.getTag().toString());
			
				UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(mainView.getTag().toString()));
				// The fragment gets the id under "Ref_Id"; the cast of the context to MainActivity
				// below assumes this view was built with that activity.
				Bundle bun = new Bundle();
				// A tag of "1" selects the second id in the shared list; a tag past the list's end
				// throws IndexOutOfBoundsException.
				bun.putString("Ref_Id", UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(mainView.getTag().toString())));
				Unn_Edit_Member_Fragment frag = new Unn_Edit_Member_Fragment();
				frag.setArguments(bun);
				((MainActivity) UnApproveView.this.getContext())
						.changeFragmentMain(frag);
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Nothing is sent until OK is pressed here; closing the dialog any other way
				// leaves the member untouched.
				AlertDialog confirmDialog = new AlertDialog.Builder(
						mContext).create();
				confirmDialog.setTitle("Delete: Confirm");
				confirmDialog.setMessage("Do you want to Delete the member?");

				confirmDialog
						.setButton(
								AlertDialog.BUTTON_NEUTRAL,
								"OK",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Back and outside touches cannot close it, so it stays up
										// until the DeleteUser callback dismisses it.
										pdialog = new ProgressDialog(mContext);
										pdialog.setMessage("Processing.");
										pdialog.setCancelable(false);
										pdialog.setCanceledOnTouchOutside(false);
										pdialog.show();

										// row is the captured final parameter, so this deletes the
										// member of the row whose button was tapped.
										DeleteUser(row.getReference_user_id());
									}
								});

				confirmDialog.show();	
			}
		});
		
		return v;
	}
	
	/**
	 * Posts a JSON body naming the society, the member and the acting user to the delete endpoint;
	 * the outcome arrives later in onDataProcessed.
	 */
	private void DeleteUser(final String ref_user_id){
		
		String url = Society360AdminDataStore.URL + "ManageUserUnapprovedDelete";
		List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity entityParams = null;
		try {
			// With preference values "7" and "3" and reference id "42" this yields
			// {"SocietyId":"7","SocietyUserID":"42","CreatedBy":"3"}.
			JSONStringer jsn = new JSONStringer().object()
					.key("SocietyId").value(societyId).key("SocietyUserID").value(ref_user_id)
					.key("CreatedBy").value(userId).endObject();

			Log.e("Unapprove Delete", jsn.toString());
			entityParams = new StringEntity(jsn.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(
				url, new FeedManager.OnDataProcessed() {

					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResp = (FeedResponse) response;
						Log.e("Status",
								String.valueOf(feedResp.getStatusCode()));
						// Each failure path (unsuccessful status, null body, parse error)
						// dismisses the progress dialog and shows the same toast.
						if (feedResp.hasSucceeded()) {
							if (feedResp.getResonseString() != null) {
								try {
									new DeviceResourceManager(
											getContext());

									String stringToparse = feedResp.getResonseString();

									// The regex \\\\ matches a single backslash, so every
									// backslash in the body is removed before parsing.
									stringToparse = stringToparse
											.replaceAll("\\\\", "");

									// Drop the two wrapping characters on each side of the array
									stringToparse = stringToparse
											.substring(
													2,
													stringToparse.length() - 2);

									// A 20-character body leaves characters 2 through 17 as the
									// array text; a body under 4 characters throws
									// StringIndexOutOfBoundsException and one of exactly 4 leaves
									// empty text that fails as JSONException, both caught below.
									JSONArray jsonAry = new JSONArray(
											stringToparse);
									Log.v("Unapprove Delete",
											jsonAry.toString());
									pdialog.dismiss();
									
									// Only the first element is read; its "Massage" string is
									// shown as a toast and again in the dialog, and an empty array
									// or a missing key throws JSONException.
									JSONObject indx = jsonAry.getJSONObject(0);
									
  								    Toast.makeText(getContext(), indx.getString("Massage"), Toast.LENGTH_LONG).show();
									 
									 final AlertDialog confirmDialog = new AlertDialog.Builder(
												mContext).create();
										confirmDialog.setTitle("Message:");
										confirmDialog.setMessage(indx.getString("Massage"));
										
										confirmDialog
										.setButton(
												AlertDialog.BUTTON_NEUTRAL,
												"OK",
												new android.content.DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface arg0,
															int arg1) {
														// OK replaces the current fragment with the
														// approved-residents list instead of rebuilding this
														// list.
														Approved_Resident_Fragment frag = new Approved_Resident_Fragment();
														
														((MainActivity) UnApproveView.this.getContext())
																.changeFragmentMain(frag);
													}
												});
										
										confirmDialog.show();
									
								} catch (JSONException | StringIndexOutOfBoundsException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
									pdialog.dismiss();
									Toast.makeText(getContext(),
											"Something went wrong. Please try again later.", Toast.LENGTH_LONG)
											.show();
								}

							} else {
								pdialog.dismiss();
								Toast.makeText(getContext(),
										"Something went wrong. Please try again later.", Toast.LENGTH_LONG)
										.show();
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(getContext(),
									"Something went wrong. Please try again later.", Toast.LENGTH_LONG)
									.show();
						}
					}
				}).setActivityTaskId(hashCode())
				.setHttpHeaderParams(headers);
		// The callback above runs when FeedManager delivers the response to this POST.
		FeedManager.getInstance().executeRequest(builder.build(), entityParams);
		
	}
}
