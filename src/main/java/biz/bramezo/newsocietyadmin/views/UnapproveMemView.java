/*
 * Loads the society's members awaiting approval and lists them, one UnApproveView row each, inside
 * the fragmentViewMerge container. getNewView inflates the layout, shows a blocking progress
 * dialog and starts the request in Addmember. The callback parses the reply into listUnapprov,
 * then calls loadCustomer, or blankView when there is nothing to show; the success, empty and
 * error branches each dismiss the dialog. loadCustomer also rebuilds the static
 * UnapproveSwitchModel.ListReferenceId so that each row's position tag indexes its member's
 * reference id, which the rows' edit buttons read.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UnapproveMemView extends BaseView {
	/**
	 * Holds one model per array element in response order; loadCustomer builds the rows from it.
	 */
	private ArrayList<UnApprovUserModel> listUnapprov = new ArrayList<UnApprovUserModel>();
	private LinearLayout ll_unapprov;
	private String userName;
	private String userId;

	/**
	 * Shown before the request starts and dismissed by blankView, loadCustomer or the error
	 * branches.
	 */
	private ProgressDialog pdialog;

	public UnapproveMemView(Context context) {
		super(context);
	}

	@Override
	public View getNewView(int resLayoutId, ViewGroup viewGrp) {
		View newView = mInflater.inflate(resLayoutId, viewGrp, false);

		ll_unapprov = (LinearLayout) newView.findViewById(R.id.fragmentViewMerge);

		// Back and outside touches cannot close it, so the screen stays blocked until the callback
		// handles the reply.
		pdialog = new ProgressDialog(mContext);
		pdialog.setMessage("Fetching Data...");
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);

		pdialog.show();

		Addmember();

		return newView;
	}

	/**
	 * Reads the ids from shared preferences, posts the society id to the unapproved-members
	 * endpoint and handles the reply asynchronously in onDataProcessed.
	 */
	private void Addmember() {
		DeviceResourceManager devicleResourceManager = new DeviceResourceManager(
				getContext());
		userId = devicleResourceManager.getDataFromSharedPref(
				"Ref_User_ID", true);
		userName = devicleResourceManager.getDataFromSharedPref(
				"UserName", true);

		String societyId = devicleResourceManager.getDataFromSharedPref(
				"SocietyID", true);

		String url = Society360AdminDataStore.URL + "ManageUserUnapproved";
		List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Content-type", "application/json"));

		StringEntity entityParams = null;
		try {
			// Request body: the society whose unapproved members are listed
			JSONStringer jsn = new JSONStringer().object().key("SocietyId")
					.value(societyId).endObject();

			entityParams = new StringEntity(jsn.toString());

			Log.e("UnapproveFragment", jsn.toString());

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
						Log.v("Response",
								String.valueOf(feedResp.getStatusCode()));
						if (feedResp.hasSucceeded()) {
							if (feedResp.getResonseString() != null) {
								Log.v("unapprove", feedResp.getResonseString());

								try {
									new DeviceResourceManager(
											mContext);

									String stringToparse = feedResp
											.getResonseString();

									// Every backslash is removed (the regex matches one), then two
									// characters come off each end, so a body of length 12 leaves
									// characters 2 through 9 as the array text.
									stringToparse = stringToparse
											.replaceAll("\\\\", "");

									Log.v("unapprove", stringToparse);

									// A body of 2 characters or fewer skips parsing and shows the
									// no-data view.
									if (stringToparse.length() > 2 && stringToparse!=null) {
										stringToparse = stringToparse.substring(
												2, stringToparse.length() - 2);

										JSONArray jsonAry = new JSONArray(
												stringToparse);
										Log.v("Unapprove Details",
												jsonAry.toString());

										for (int index = 0; index < jsonAry.length(); index++) {
											JSONObject obj = jsonAry
													.getJSONObject(index);

											// Only keys present in the object are copied; an entry
											// without "intercomno", for example, never calls
											// setIntercom and keeps the model's default.
											UnApprovUserModel crap = new UnApprovUserModel();

											if (obj.has("Fullname")) {
												crap.setName(obj
														.getString("Fullname"));
											}

											if (obj.has("mobilenumber")) {
												crap.setPhone(obj
														.getString("mobilenumber"));
											}

											if (obj.has("intercomno")) {
												crap.setIntercom(obj
														.getString("intercomno"));
											}

											if (obj.has("emailid")) {
												crap.setEmail(obj
														.getString("emailid"));
											}

											if (obj.has("blockname")) {
												crap.setBlock(obj
														.getString("blockname"));
											}

											if (obj.has("flatno")) {
												crap.setFlat(obj
														.getString("flatno"));
											}

											if (obj.has("TenantOwner")) {
												crap.setOwnr_ten(obj
														.getString("TenantOwner"));
											}

											if (obj.has("CreatedDate")) {
												crap.setJoinedOn(obj
														.getString("CreatedDate"));
											}

											if (obj.has("ref_user_id")) {
												crap.setReference_user_id(obj
														.getString("ref_user_id"));
											}

											listUnapprov.add(crap);

										}

										// An empty array still reaches this point and shows the
										// no-data view instead of rows.
										if (listUnapprov.isEmpty()) {
											blankView();
										} else {
											loadCustomer();
										}
									}else{
										pdialog.dismiss();
										ll_unapprov.removeAllViews();
										blankView();
									}

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
									pdialog.dismiss();
									Toast.makeText(mContext,
											"Something went wrong", Toast.LENGTH_LONG)
											.show();
								}
							} else {
								// A null body shows "No Data Available" as a toast but, unlike
								// blankView, adds no placeholder view.
								pdialog.dismiss();
								Toast.makeText(mContext,
										"No Data Available", Toast.LENGTH_LONG)
										.show();
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(mContext,
									"Something went wrong", Toast.LENGTH_LONG)
									.show();
						}
					}
				}).setActivityTaskId(hashCode())
				.setHttpHeaderParams(headers);
		FeedManager.getInstance().executeRequest(builder.build(), entityParams);

	}

	/**
	 * Dismisses the progress dialog and replaces the container's content with the nodata layout.
	 */
	private void blankView() {
		pdialog.dismiss();
		ll_unapprov.removeAllViews();
		NoDataAvailableView noData = new NoDataAvailableView(mContext);
		ll_unapprov.addView(noData.getNewView(R.layout.nodata,
				ll_unapprov));
	}

	/**
	 * Clears the container, then adds one row per member using a single UnApproveView; each row
	 * keeps its own model through that class's captured row parameter.
	 */
	protected void loadCustomer() {
		pdialog.dismiss();
		ll_unapprov.removeAllViews();

		UnApproveView view = new UnApproveView(
				mContext);
		
		Log.e("List size", String.valueOf(listUnapprov.size()));
		// Cleared first so that list index i matches row tag i; with three members the tags are
		// "0" to "2", and tapping edit on the second row reads the id at index 1.
		UnapproveSwitchModel.ListReferenceId.clear();
		for (int i = 0; i < listUnapprov.size(); i++) {
			Log.e("Number", String.valueOf(i));
			View newView = view.getNewView(
					R.layout.unapprove_listview, ll_unapprov,
					listUnapprov.get(i));

			// The position tag lets the row's edit button find its reference id
			newView.setTag(String.valueOf(i));
			
			UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(i).getReference_user_id().toString());
			Log.e("array add", listUnapprov.get(i).getReference_user_id().toString());
			ll_unapprov.addView(newView);
			
		}
	}
}
