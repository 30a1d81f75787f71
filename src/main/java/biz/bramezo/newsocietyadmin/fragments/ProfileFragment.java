/*
 * Shows one resident's profile fetched from the server and lets the admin open an email screen
 * addressed to that resident. Setup reads a userId argument, binds the text views, shows a
 * progress dialog and calls getUserDetails, which posts the society ID with that user ID. The
 * asynchronous callback parses the reply, writes each value both into a field and onto its text
 * view, and closes the dialog on every branch. The send-email menu action passes on the name and
 * email fields that this callback fills, so before a reply arrives they are still null.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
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

public class ProfileFragment extends BaseFragment {

	private TextView tvName, tvFlat, tvPhone, tvIntercom, tvEmail;
	private TextView tvError;
	private TextView tvOccupation, tvSpokenLangugae, tvHobbies, tvHomePage,
			tvSocialNetwork;
	private ProgressDialog mProgressDialog;

	/**
	 * Taken from the fragment arguments and sent to the server as Ref_User_ID.
	 */
	private String strUserId;
	private String strSocietyId;
	/**
	 * Filled by the reply callback; strName and strEmail are read again when the email action is
	 * chosen.
	 */
	private String strName, strFlatNo, strPhone, strIntercom, strEmail;
	private String strProfileImage;
	private String strOccupation, strLanguageSpoken, strHobbies, strHomepage,
			strSocialNetwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the root's XML layout parameters are not resolved
		// against the container; mView is kept for the view lookups in initUIFirstTime.
		mView = inflater.inflate(R.layout.fragment_profile, null);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getContext()).changeTitle(this);
	}

	@Override
	protected void setActionBar() {

	}

	@Override
	protected void initUIFirstTime() {

		// Arguments must be set before this runs; a Bundle without a userId key yields an empty
		// string, which is then sent as Ref_User_ID.
		strUserId = getArguments().getString("userId", "");

		tvName = (TextView) mView.findViewById(R.id.tv_profileFragment_name);
		tvFlat = (TextView) mView.findViewById(R.id.tv_profileFragment_flat);
		tvPhone = (TextView) mView.findViewById(R.id.tv_profileFragment_phone);
		tvIntercom = (TextView) mView
				.findViewById(R.id.tv_profileFragment_intercom);
		tvEmail = (TextView) mView.findViewById(R.id.tv_profileFragment_email);
		tvOccupation = (TextView) mView
				.findViewById(R.id.tv_profileFragment_occupation);
		tvSpokenLangugae = (TextView) mView
				.findViewById(R.id.tv_profileFragment_languageSpoken);
		tvHobbies = (TextView) mView
				.findViewById(R.id.tv_profileFragment_hobbies);
		tvHomePage = (TextView) mView.findViewById(R.id.tv_profileFragment_home);
		tvSocialNetwork = (TextView) mView.findViewById(R.id.tv_profileFragment_socialNet);
		tvError = (TextView) mView
				.findViewById(R.id.tv_profileFragment_erroText);

		// The helper receives the current dialog reference and returns the one to show; it must
		// exist before getUserDetails runs, because every branch of its callback closes it.
		mProgressDialog = ServiceUtils.showProgressDailog(mContext, "",
				"Fetching data...", true, mProgressDialog);
		mProgressDialog.show();
		getUserDetails();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers for menu callbacks so that onPrepareOptionsMenu is invoked and can reveal the
		// email action.
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem email = menu.findItem(R.id.action_send_email);
		// Made visible each time the menu is prepared, including before the profile reply has
		// loaded.
		email.setVisible(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_send_email:

			// Name and address come from strName and strEmail as the reply callback last set them;
			// if no reply has been applied yet, both are put in the Bundle as null.
			TicketSendEmailFragment sendEmailFragment = new TicketSendEmailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("userName", strName);
			bundle.putString("emailId", strEmail);
			sendEmailFragment.setArguments(bundle);
			((MainActivity) mContext).changeFragmentMain(sendEmailFragment);
			break;
		default:
		}
		// Returns true for every item, so items not handled by the switch are also reported as
		// consumed.
		return true;
	}

	@Override
	public void optionMenuCreated(Menu menu) {

	}

	@Override
	public void actionBarItemClickEvent(MenuItem menuItem) {

	}

	/**
	 * API call to fetch user details
	 * */
	protected void getUserDetails() {

		DeviceResourceManager drm = new DeviceResourceManager(mContext);
		// The society ID is read from shared preferences at call time, while the user ID comes
		// from the arguments.
		strSocietyId = drm.getDataFromSharedPref("SocietyID", true);
		String strUrl = Society360AdminDataStore.URL
				+ "OpenTicket_GetUserdetails";

		List<BasicNameValuePair> headerList = new ArrayList<BasicNameValuePair>();
		headerList.add(new BasicNameValuePair("Accept", "application/json"));
		headerList.add(new BasicNameValuePair("Content-type", "application/json"));
		StringEntity params = null;
		StringEntity paramList = null;
		try {
			// Produces a body such as {"SocietyId":"7","Ref_User_ID":"42"}; if building it throws,
			// params stays null and the request is still executed with it.
			JSONStringer jsongen = new JSONStringer().object().key("SocietyId").value(strSocietyId)
					.key("Ref_User_ID").value(strUserId).endObject();
			params = new StringEntity(jsongen.toString());

			Log.e("params: ", jsongen.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			paramList = new StringEntity("");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(
				strUrl, new FeedManager.OnDataProcessed() {
					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResponse = (FeedResponse) response;
						Log.e("StatusCode: ",
								String.valueOf(feedResponse.getStatusCode()));

						if (feedResponse.hasSucceeded()) {

							if (feedResponse.getResonseString() != null) {
								Log.e("response String",
										feedResponse.getResonseString()
												.toString());

								try {
									// The regex matches a single backslash, so every backslash is
									// dropped and escaped quotes inside the reply become plain
									// quotes before parsing.
									String mGsonString = feedResponse
											.getResonseString().replaceAll(
													"\\\\", "");
									// A reply longer than two characters loses two characters from
									// each end; a 30-character reply keeps indices 2 to 27, and
									// what remains must parse as a JSON array.
									if (mGsonString.length() > 2
											&& mGsonString != null) {
										mGsonString = mGsonString.substring(2,
												mGsonString.length() - 2);
										Log.v("Filter", mGsonString);
										JSONArray jsonArray = new JSONArray(
												mGsonString);
										// Each object overwrites the same fields and views, so
										// with several objects the last one is what is displayed
										// and later emailed.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);

											strName = ServiceUtils.getDataFromJsonObj(jsonObject, "Fullname");
											tvName.setText(strName);
											strFlatNo = ServiceUtils.getDataFromJsonObj(jsonObject, "FlatNumber");
											tvFlat.setText(strFlatNo);
											strPhone = ServiceUtils.getDataFromJsonObj(jsonObject, "MobileNumber");
											tvPhone.setText(strPhone);
											strIntercom = ServiceUtils.getDataFromJsonObj(
													jsonObject, "IntercomNo");
											tvIntercom.setText(strIntercom);
											strEmail = ServiceUtils.getDataFromJsonObj(jsonObject, "EmailID");
											tvEmail.setText(strEmail);

											strProfileImage = ServiceUtils.getDataFromJsonObj(
													jsonObject, "ProfileImage");
											strOccupation = ServiceUtils.getDataFromJsonObj(
													jsonObject, "Occupation");
											tvOccupation.setText(strOccupation);

											strLanguageSpoken  = ServiceUtils.getDataFromJsonObj(
													jsonObject, "LanguagesSpoken");
											tvSpokenLangugae.setText(strLanguageSpoken);

											strHobbies  = ServiceUtils.getDataFromJsonObj(
													jsonObject, "Hobbies");
											tvHobbies.setText(strHobbies);

											strHomepage  = ServiceUtils.getDataFromJsonObj(
													jsonObject, "HomePageBlog");
											tvHomePage.setText(strHomepage);

											strSocialNetwork  = ServiceUtils.getDataFromJsonObj(
													jsonObject, "SocialNetwork");
											tvSocialNetwork.setText(strSocialNetwork);
										}
										// Closed only after all objects are applied; an empty
										// array closes it too, leaving every view with its layout
										// text.
										ServiceUtils
												.closeProgressDialog(mProgressDialog);

									} else {
										ServiceUtils
												.closeProgressDialog(
														mProgressDialog,
														"No Data Avilable",
														tvError);
									}

								} catch (JSONException e) {
									// A malformed reply is handled like an empty one, with the
									// same message passed to the helper along with tvError.
									ServiceUtils.closeProgressDialog(
											mProgressDialog, "No Data Avilable",
											tvError);
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								// A successful request with no body shows a toast and then the
								// same error handling as an empty reply.
								Toast.makeText(mContext,
										"No Data Available.", Toast.LENGTH_LONG)
										.show();
								ServiceUtils.closeProgressDialog(
										mProgressDialog, "No Data Avilable",
										tvError);
							}
						} else {
							// A failed request shows a generic toast before closing the dialog
							// with the no-data message.
							Toast.makeText(mContext, "Something went wrong.",
									Toast.LENGTH_LONG).show();
							ServiceUtils.closeProgressDialog(mProgressDialog,
									"No Data Avilable", tvError);
						}
					}

				});
		// Tags the request with this fragment's hash code and attaches the JSON Accept and
		// Content-type headers built above.
		paramBuilder.setActivityTaskId(hashCode()).setHttpHeaderParams(
				headerList);
		FeedParams feedParam = paramBuilder.build();

		// Only params is sent as the POST body; the result arrives later through the callback
		// above.
		FeedManager.getInstance().executeRequest(feedParam, params);
	}
}
