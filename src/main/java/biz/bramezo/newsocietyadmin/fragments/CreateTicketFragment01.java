/*
 * Lets the user raise a helpdesk ticket from a form. Flats and categories are loaded from the
 * server into spinners, subcategories are loaded whenever a category is picked, and the form is
 * checked before the ticket is posted. Each request is a JSON POST through FeedManager, and each
 * reply has its backslashes removed and two characters cut from each end before it is parsed as a
 * JSON array. Raising a ticket takes two steps: HelpSaveRaiseTicket returns a ticket id under
 * Column1, then the note goes to CreateIssue, either directly or, when a file is attached, through
 * the UploadFile service, whose reply comes back as a local broadcast. Selections, ids, the
 * attachment and one shared progress dialog live in fields that the spinner listeners, the click
 * handler and the network callbacks all read and write.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.FlatModel;
import biz.bramezo.newsocietyadmin.models.HelpdeskCategory;
import biz.bramezo.newsocietyadmin.models.SubCategoryModel;
import biz.bramezo.newsocietyadmin.service.UploadFile;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileChooserDialog;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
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

/**
 * Handles both buttons in its own onClick by switching on the clicked view's id. initUIFirstTime
 * wires up the form and registers the upload receiver, and onDestroyView removes that receiver
 * again.
 */
public class CreateTicketFragment01 extends BaseFragment implements View.OnClickListener {

	private FragmentActivity mActivity;
	private RadioGroup rgIssueType;
	private RadioButton rbtnIndividual, rbtnCommon;
	private EditText etIssueDetails;
	private CheckBox chkUrgent;
	private Button btnSend, btnUpload;
	private ImageView imgPreview;
	private TextView tvError;
	private TableRow trSub, trSubSpn;

	/**
	 * Request state shared by listeners and callbacks. strSId, strUserId and strLoginType come
	 * from shared preferences. strCat/strCatId, strFlat and strSubCatName/strSubCat hold the
	 * chosen label and its server id. strIssueType is "2" for common or "1" for individual, and
	 * strUrgent holds "true" or "false" as text. strCat and strFlat stay null until a spinner
	 * reports a selection, and the submit check depends on that.
	 */
	private String strLoginType, strUserId, strSId, strIssueText, strSubCat,
			strCat, strFlat, strIssueType, strSubCatName, strCatId, strDate,
			strUrgent;

	private Spinner spnTicketCat, spnTicketSubCat, spnFlat;

	/**
	 * Parsed server rows. The spinners show only names, so these lists are searched by name to get
	 * back the matching id. subCatList is cleared before each reload, while catList and flatList
	 * are only added to.
	 */
	private ArrayList<HelpdeskCategory> catList = new ArrayList<HelpdeskCategory>();
	private ArrayList<SubCategoryModel> subCatList = new ArrayList<SubCategoryModel>();
	private ArrayList<FlatModel> flatList = new ArrayList<FlatModel>();
	/**
	 * Label lists that back the spinner adapters: SendTo holds subcategory names, GroupMem flat
	 * names and BlockMem category names. Each is replaced by a new list when its spinner is
	 * reloaded.
	 */
	private ArrayList<String> SendTo = new ArrayList<String>();
	private ArrayList<String> GroupMem = new ArrayList<String>();
	private ArrayList<String> BlockMem = new ArrayList<String>();

	/**
	 * One progress dialog field used by all requests. Several paths put a new instance in it
	 * before showing it, and each network callback dismisses whichever instance the field holds at
	 * that moment.
	 */
	private ProgressDialog pdialog;
	private ArrayAdapter<String> adapterTicketCat;
	private ArrayAdapter<String> adapterTicketSubCat;
	private ArrayAdapter<String> adapterFlat;

	/**
	 * Set together by onActivityResult from FileUtility. callTicket checks both to choose the
	 * upload path, and resets both to empty after starting the service.
	 */
	private String filename = "";
	private String base64String = "";
	/**
	 * One value serves as the receiver's IntentFilter action and as the extra handed to
	 * UploadFile, so changing it changes both.
	 */
	private String localBroadCasterName = "uploadCreateTicketFile";

	/**
	 * Only inflates the layout and keeps it in mView. initUIFirstTime reads every view from mView,
	 * so it depends on this inflation having happened first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null parent, so the layout params of the root element are not resolved
		// against container.
		mView = inflater.inflate(R.layout.layout_create_ticket, null);

		return mView;
	}

	/**
	 * Binds the views, reads the session ids, shows the progress dialog and starts the category
	 * and flat requests back to back, each of which later fills its own spinner. It also installs
	 * the issue-type listener and registers the upload receiver.
	 */
	@Override
	protected void initUIFirstTime() {

		spnTicketCat = (Spinner) mView.findViewById(R.id.ticket_spnCat);
		spnTicketSubCat = (Spinner) mView.findViewById(R.id.ticket_spnSubCat);
		spnFlat = (Spinner) mView.findViewById(R.id.ticket_spnFlat);
		rgIssueType = (RadioGroup) mView.findViewById(R.id.rg_ticketIssueType);
		rbtnIndividual = (RadioButton) mView.findViewById(R.id.rbtn_Individual);
		rbtnCommon = (RadioButton) mView.findViewById(R.id.rbtn_common);
		etIssueDetails = (EditText) mView.findViewById(R.id.ticket_issueDetails);
		chkUrgent = (CheckBox) mView.findViewById(R.id.ticket_urgent);
		btnSend = (Button) mView.findViewById(R.id.ticket_btnSubmit);
		btnUpload = (Button) mView.findViewById(R.id.ticket_btnUpload);
		tvError = (TextView) mView.findViewById(R.id.ticket_error);
		trSub = (TableRow) mView.findViewById(R.id.trSub);
		trSubSpn = (TableRow) mView.findViewById(R.id.trSubSpn);
		imgPreview = (ImageView) mView.findViewById(R.id.imgPreview);

		// Common is the default issue type, which matches strIssueType being set to "2" below.
		rbtnCommon.setChecked(true);
		DeviceResourceManager deviceManager = new DeviceResourceManager(
				mContext);
		// These three values go into the request bodies. They are read only once here, so later
		// changes to the preferences are not seen by this screen.
		strSId = deviceManager.getDataFromSharedPref("SocietyID", true);
		strUserId = deviceManager.getDataFromSharedPref("Ref_User_ID", true);
		strLoginType = deviceManager.getDataFromSharedPref("LoginType", true);

		btnSend.setOnClickListener(this);
		btnUpload.setOnClickListener(this);

		// Shown before the two loads start. Each success and failure path of getCategory and
		// getFlat dismisses it, so whichever finishes first closes it.
		pdialog = new ProgressDialog(mContext);
		pdialog.setMessage("Processing.");
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.show();
		getCategory();
		getFlat();
		// strSubCat starts empty so a ticket can be sent without a subcategory. strIssueType
		// starts at "2" to match the pre-checked common button.
		strSubCat = "";
		strIssueType = "2";

		// Maps the checked button to strIssueType: rbtn_common gives "2", rbtn_Individual gives
		// "1", and any other id falls back to "2".
		rgIssueType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						strIssueType = "2";
						switch (checkedId) {
						case R.id.rbtn_common:
							strIssueType = "2";
							rbtnIndividual.setChecked(false);
							rbtnCommon.setChecked(true);
							break;
						case R.id.rbtn_Individual:
							strIssueType = "1";
							rbtnCommon.setChecked(false);
							rbtnIndividual.setChecked(true);
							break;
						default:
							strIssueType = "2";
							break;
						}
					}
				});

		// Registered on the activity's LocalBroadcastManager, so a local broadcast with action
		// localBroadCasterName reaches mMessageReceiver. onDestroyView removes it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter(localBroadCasterName));
		
		
	}

	/**
	 * Unregisters the receiver added in initUIFirstTime, so broadcasts sent after the view is
	 * destroyed are no longer delivered to code that touches its views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Updates the host's title on every resume. The cast requires the hosting context to be
	 * MainActivity and throws ClassCastException otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getContext()).changeTitle(this);
	}

	/**
	 * Posts SocietyId, UserId and Logintype to GetBindFlatNo, turns the reply rows into FlatModel
	 * entries in flatList, and then calls loadFlat to fill the flat spinner. A failed request, a
	 * null body or a body of two characters or fewer dismisses the dialog and shows a toast or
	 * hides the subcategory rows.
	 */
	private void getFlat() {
		String url = Society360AdminDataStore.URL + "GetBindFlatNo";

		List<BasicNameValuePair> listParams = new ArrayList();
		listParams.add(new BasicNameValuePair("Accept", "application/json"));
		listParams.add(new BasicNameValuePair("Content-type", "application/json"));
		JSONStringer userJson = null;
		StringEntity se = null;

		// If building the body throws, se stays null, and that null is what executeRequest
		// receives.
		try {
			userJson = new JSONStringer().object().key("SocietyId")
					.value(strSId).key("UserId").value(strUserId)
					.key("Logintype").value(strLoginType).endObject();

			se = new StringEntity(userJson.toString());
			Log.e("Loginentity", userJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The anonymous OnDataProcessed is the only place the reply is handled. It casts the
		// generic Response to FeedResponse to read the status and the body text.
		FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(
				url, new FeedManager.OnDataProcessed() {
					public void onDataProcessed(Response paramResponse) {
						FeedResponse response = (FeedResponse) paramResponse;
						Log.e("Statuscode", String.valueOf(response.getStatusCode()));
						if (response.hasSucceeded()) {
							Log.e("Flat", response.toString());
							if (response.getResonseString() != null) {
								JSONArray jsonArray;
								try {
									jsonArray = null;
									String strParse = response
											.getResonseString();

									// Removes every backslash from the body, so escaped quotes
									// become plain quotes before parsing.
									strParse = strParse.replaceAll("\\\\", "");

									Log.e("Flat", strParse);

									// A body of two characters or fewer counts as no data: the
									// dialog is dismissed and both subcategory rows are hidden.
									if (strParse.length() > 2
											&& strParse != null) {
										// Cuts two characters from each end before parsing. For a
										// 10-character body this keeps indices 2 to 7, which is
										// six characters, and that text must form a JSON array.
										strParse = strParse.substring(2,
												(strParse.length() - 2));
										jsonArray = new JSONArray(strParse);
										Log.e("Category", strParse);

										for (int i = 0; i < jsonArray.length(); i++) {

											FlatModel fm = new FlatModel();

											JSONObject jObject = jsonArray
													.getJSONObject(i);

											// Each key is copied only if it is present, so a
											// missing key leaves that FlatModel field at its
											// default.
											if (jObject.has("AssignFlats")) {
												fm.setAssignFlats(jObject
														.getString("AssignFlats"));
											}

											if (jObject.has("FlatDetailsId")) {
												fm.setFlatDetailsId(jObject
														.getString("FlatDetailsId"));
											}

											if (jObject.has("Ref_AddBlock_ID")) {
												fm.setRef_AddBlock_ID(jObject
														.getString("Ref_AddBlock_ID"));
											}

											if (jObject.has("CreatedDate")) {
												fm.setCreatedDate(jObject
														.getString("CreatedDate"));
											}

											flatList.add(fm);

										}

										// Called once after all rows are added, so the spinner is
										// built from the complete list.
										loadFlat();

									} else {
										pdialog.dismiss();
										trSub.setVisibility(View.GONE);
										trSubSpn.setVisibility(View.GONE);
									}

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								// A null body is reported as no data, and the dialog is dismissed
								// here as well.
								pdialog.dismiss();
								Toast.makeText(mContext, "No Data Available.",
										Toast.LENGTH_LONG).show();
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(mContext, "Something went wrong.",
									Toast.LENGTH_LONG).show();
						}

					}
				});
		// Tags the request with this fragment's hashCode and sends the Accept and Content-type
		// pairs as HTTP headers. The raw cast passes the List to a builder method that takes an
		// ArrayList.
		builder.setActivityTaskId(hashCode()).setHttpHeaderParams(
				(ArrayList) listParams);
		FeedParams params = builder.build();
		// Sends the JSON body as the entity. The callback above runs when FeedManager delivers the
		// response.
		FeedManager.getInstance().executeRequest(params, se);

	}

	/**
	 * Dismisses the startup dialog, builds the labels from flatList in order so that spinner
	 * position i matches flatList index i, and attaches the selection listener.
	 */
	private void loadFlat() {
		pdialog.dismiss();

		GroupMem = new ArrayList<String>();

		for (int i = 0; i < flatList.size(); i++) {
			Log.v("Flat", flatList.get(i).getAssignFlats().toString());
			GroupMem.add(flatList.get(i).getAssignFlats());
		}

		adapterFlat = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, GroupMem);

		adapterFlat.notifyDataSetChanged();
		spnFlat.setAdapter(adapterFlat);

		// Maps the picked label back to its FlatDetailsId by name. A spinner also reports its
		// initial selection, so strFlat is set to the first flat without any user action.
		spnFlat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int i, long lng) {
				Log.v("package item", (String) adapterView.getItemAtPosition(i));
				String strFlatName = adapterView.getItemAtPosition(i)
						.toString();

				// Every entry is compared, so when names repeat, strFlat ends up with the last
				// match's id. If no name matches, strFlat keeps its previous value.
				for (int j = 0; j < flatList.size(); j++) {
					if (flatList.get(j).getAssignFlats()
							.equals(strFlatName)) {
						strFlat = flatList.get(j)
								.getFlatDetailsId();
						Log.v("strFlat", strFlat);
						Log.v("strFlatName", strFlatName);

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {

			}
		});
	}

	/**
	 * Same request and parsing pattern as getFlat, but posts only SocietyId to GetBindCategory and
	 * fills catList with HelpdeskCategory rows before loadBlock builds the category spinner.
	 */
	private void getCategory() {
		String url = Society360AdminDataStore.URL + "GetBindCategory";

		List<BasicNameValuePair> listParams = new ArrayList();
		listParams.add(new BasicNameValuePair("Accept", "application/json"));
		listParams.add(new BasicNameValuePair("Content-type",
				"application/json"));

		JSONStringer userJson = null;
		StringEntity se = null;

		try {

			userJson = new JSONStringer().object().key("SocietyId")
					.value(strSId).endObject();

			se = new StringEntity(userJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(
				url, new FeedManager.OnDataProcessed() {
					public void onDataProcessed(Response paramResponse) {
						FeedResponse response = (FeedResponse) paramResponse;
						Log.e("Statuscode", String.valueOf(response.getStatusCode()));
						if (response.hasSucceeded()) {
							Log.e("Category", response.toString());
							if (response.getResonseString() != null) {
								JSONArray jsonArray;
								try {
									jsonArray = null;
									String strParse = response
											.getResonseString();

									strParse = strParse.replaceAll("\\\\", "");

									// As in getFlat, a body of two characters or fewer hides the
									// subcategory rows instead of loading any categories.
									if (strParse.length() > 2
											&& strParse != null) {
										strParse = strParse.substring(2,
												(strParse.length() - 2));
										jsonArray = new JSONArray(strParse);
										Log.e("Category", strParse);

										for (int i = 0; i < jsonArray.length(); i++) {

											HelpdeskCategory bm = new HelpdeskCategory();

											JSONObject jObject = jsonArray
													.getJSONObject(i);

											if (jObject.has("HelpDeskCatId")) {
												bm.setHelpDeskCatId(jObject
														.getString("HelpDeskCatId"));
											}

											if (jObject.has("Category")) {
												bm.setCategory(jObject
														.getString("Category"));
											}

											if (jObject.has("SocietyId")) {
												bm.setSocietyId(jObject
														.getString("SocietyId"));
											}

											catList.add(bm);

										}
										loadBlock();
									} else {
										pdialog.dismiss();
										trSub.setVisibility(View.GONE);
										trSubSpn.setVisibility(View.GONE);
									}

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								pdialog.dismiss();
								Toast.makeText(mContext, "No Data Available.",
										Toast.LENGTH_LONG).show();
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(mContext, "Something went wrong.",
									Toast.LENGTH_LONG).show();
						}

					}
				});
		builder.setActivityTaskId(hashCode()).setHttpHeaderParams(
				(ArrayList) listParams);
		FeedParams params = builder.build();
		FeedManager.getInstance().executeRequest(params, se);

	}

	/**
	 * Fills the category spinner. BlockMem gets each category name in catList order, and the
	 * listener turns a selection into strCatId and a subcategory request.
	 */
	private void loadBlock() {

		pdialog.dismiss();

		BlockMem = new ArrayList<String>();

		for (int i = 0; i < catList.size(); i++) {
			Log.v("Group", catList.get(i).getCategory().toString());
			BlockMem.add(catList.get(i).getCategory());
		}

		adapterTicketCat = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, BlockMem);

		adapterTicketCat.notifyDataSetChanged();
		spnTicketCat.setAdapter(adapterTicketCat);

		// Every selection, including the spinner's initial one, stores the label in strCat and
		// requests that category's subcategories.
		spnTicketCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int i, long lng) {
				Log.v("package item", (String) adapterView.getItemAtPosition(i));
				strCat = adapterView.getItemAtPosition(i).toString();

				// Matches by name. Each matching entry starts its own getSubcategory call, so
				// duplicate category names send one request per match, and strCatId ends up with
				// the last one.
				for (int j = 0; j < catList.size(); j++) {
					if (catList.get(j).getCategory().equals(strCat)) {
						strCatId = catList.get(j).getHelpDeskCatId();
						Log.v("strBlockId", strCatId);
						Log.v("strCat", strCat);
						getSubcategory(strCatId);
						// Dismisses the shared dialog right after starting the request.
						// getSubcategory does not show a dialog of its own.
						pdialog.dismiss();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
	}

	/**
	 * Posts SocietyId and CategoryId to HelpGetSubCategory. When rows come back it replaces
	 * subCatList and shows the subcategory spinner through loadSubCat. On a short body it clears
	 * strSubCat and hides both rows, so the ticket goes out with an empty SubCategory.
	 */
	private void getSubcategory(String strBlockId) {
		String url = Society360AdminDataStore.URL + "HelpGetSubCategory";

		List<BasicNameValuePair> listParams = new ArrayList();
		listParams.add(new BasicNameValuePair("Accept", "application/json"));
		listParams.add(new BasicNameValuePair("Content-type",
				"application/json"));
		JSONStringer userJson = null;
		StringEntity se = null;

		try {
			userJson = new JSONStringer().object().key("SocietyId")
					.value(strSId).key("CategoryId").value(strBlockId)
					.endObject();

			se = new StringEntity(userJson.toString());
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
					public void onDataProcessed(Response paramResponse) {
						FeedResponse response = (FeedResponse) paramResponse;
						Log.e("Statuscode", String.valueOf(response.getStatusCode()));
						if (response.hasSucceeded()) {
							if (response.getResonseString() != null) {
								JSONArray jsonArray;
								try {
									jsonArray = null;
									String strParse = response
											.getResonseString();

									strParse = strParse.replaceAll("\\\\", "");

									if (strParse.length() > 2
											&& strParse != null) {
										strParse = strParse.substring(2,
												(strParse.length() - 2));
										jsonArray = new JSONArray(strParse);
										Log.e("Category", strParse);
										// Cleared so that subcategories of the previously chosen
										// category do not stay in the list.
										subCatList.clear();

										for (int i = 0; i < jsonArray.length(); i++) {

											SubCategoryModel bm = new SubCategoryModel();

											JSONObject jObject = jsonArray
													.getJSONObject(i);

											if (jObject.has("CategoryId")) {
												bm.setCategoryId(jObject
														.getString("CategoryId"));
											}

											if (jObject.has("SubCatID")) {
												bm.setSubCatID(jObject
														.getString("SubCatID"));
											}

											if (jObject.has("HelpSubCatName")) {
												bm.setHelpSubCatName(jObject
														.getString("HelpSubCatName"));
											}

											subCatList.add(bm);

										}
										loadSubCat();
									} else {
										pdialog.dismiss();
										// Resets the id so a subcategory picked under an earlier
										// category is not sent with this one.
										strSubCat = "";
										trSub.setVisibility(View.GONE);
										trSubSpn.setVisibility(View.GONE);
									}

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								pdialog.dismiss();
								Toast.makeText(mContext, "No Data Available.",
										Toast.LENGTH_LONG).show();
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(mContext, "Something went wrong.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.setActivityTaskId(hashCode()).setHttpHeaderParams(
				(ArrayList) listParams);
		FeedParams params = builder.build();
		FeedManager.getInstance().executeRequest(params, se);
	}

	/**
	 * Shows the subcategory rows that an earlier empty reply may have hidden, rebuilds SendTo from
	 * subCatList, and installs a new adapter and listener each time a category is chosen.
	 */
	private void loadSubCat() {
		pdialog.dismiss();
		trSub.setVisibility(View.VISIBLE);
		trSubSpn.setVisibility(View.VISIBLE);
		SendTo = new ArrayList<String>();

		for (int i = 0; i < subCatList.size(); i++) {
			Log.v("Group", subCatList.get(i).getHelpSubCatName().toString());
			SendTo.add(subCatList.get(i).getHelpSubCatName());
		}

		adapterTicketSubCat = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, SendTo);

		adapterTicketSubCat.notifyDataSetChanged();
		spnTicketSubCat.setAdapter(adapterTicketSubCat);

		spnTicketSubCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int i, long lng) {
				Log.v("package item", (String) adapterView.getItemAtPosition(i));
				strSubCatName = adapterView.getItemAtPosition(i).toString();

				// Same name lookup as for flats: the last entry with an equal name sets strSubCat.
				for (int j = 0; j < subCatList.size(); j++) {
					if (subCatList.get(j).getHelpSubCatName()
							.equals(strSubCatName)) {
						strSubCat = subCatList.get(j).getSubCatID();
						Log.v("strSubCat", strSubCat);
						Log.v("strSubCatName", strSubCatName);

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {

			}
		});
	}

	/**
	 * Submit checks the form and asks for confirmation before posting. Upload hands off to
	 * selectFile.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_btnSubmit:
				Log.v("Issue TYpe", strIssueType);
				// When urgent, strUrgent is sent as the text "true". The else branch runs the same
				// checks and dialogs with "false".
				if (chkUrgent.isChecked()) {
					strUrgent = "true";

					// Required fields are the trimmed issue text, a category label, a flat id and
					// an issue type. TextUtils.isEmpty treats null as empty, so strCat and strFlat
					// fail until a spinner has reported a selection. The subcategory is not
					// required.
					if (TextUtils.isEmpty(etIssueDetails.getText()
							.toString().trim()) || TextUtils.isEmpty(strCat)
							|| TextUtils.isEmpty(strFlat)
							|| TextUtils.isEmpty(strIssueType)) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								mContext).create();
						alertDialog.setTitle("Error: Fill Details");
						alertDialog.setMessage("Please fill all the details.");
						// The neutral button only closes the dialog, and the form keeps its
						// values.
						alertDialog.setButton(AlertDialog.BUTTON3, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					} else {
						strIssueText=etIssueDetails.getText().toString().trim();
						
						// Both outcomes show the same confirmation. On OK, a new progress dialog
						// is shown and callTicket posts the ticket.
						if (TextUtils.isEmpty(strSubCatName)) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									mContext).create();
							alertDialog.setTitle("Proceed");
							alertDialog
									.setMessage("Do you want to raise Ticket?");
							alertDialog.setButton(AlertDialog.BUTTON3, "OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The new dialog replaces the field's instance, and
											// callTicket's callbacks dismiss whatever the field
											// holds when they run.
											pdialog = new ProgressDialog(
													mContext);
											pdialog.setMessage("Processing.");
											pdialog.setCancelable(false);
											pdialog.setCanceledOnTouchOutside(false);
											pdialog.show();
											callTicket();
										}
									});
							alertDialog.show();

						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(
									mContext).create();
							alertDialog.setTitle("Proceed");
							alertDialog
									.setMessage("Do you want to raise Ticket?");
							alertDialog.setButton(AlertDialog.BUTTON3, "OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											pdialog = new ProgressDialog(
													mContext);
											pdialog.setMessage("Processing.");
											pdialog.setCancelable(false);
											pdialog.setCanceledOnTouchOutside(false);
											pdialog.show();
											callTicket();
										}
									});
							alertDialog.show();
						}
					}
				} else {
					Log.v("Issue TYpe", strIssueType);
					// Non-urgent path: the same checks and confirmations, with IsUrgent sent as
					// "false".
					strUrgent = "false";
					if (TextUtils.isEmpty(etIssueDetails.getText()
							.toString().trim()) || TextUtils.isEmpty(strCat)
							|| TextUtils.isEmpty(strFlat)
							|| TextUtils.isEmpty(strIssueType)) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								mContext).create();
						alertDialog.setTitle("Error: Fill Details");
						alertDialog.setMessage("Please fill all the details.");
						alertDialog.setButton(AlertDialog.BUTTON3, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					} else {
						if (TextUtils.isEmpty(strSubCatName)) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									mContext).create();
							alertDialog.setTitle("Proceed");
							alertDialog
									.setMessage("Do you want to raise Ticket?");
							alertDialog.setButton(AlertDialog.BUTTON3, "OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											pdialog = new ProgressDialog(
													mContext);
											pdialog.setMessage("Processing.");
											pdialog.setCancelable(false);
											pdialog.setCanceledOnTouchOutside(false);
											pdialog.show();
											callTicket();
										}
									});
							alertDialog.show();

						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(
									mContext).create();
							alertDialog.setTitle("Proceed");
							alertDialog
									.setMessage("Do you want to raise Ticket?");
							alertDialog.setButton(AlertDialog.BUTTON3, "OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											pdialog = new ProgressDialog(
													mContext);
											pdialog.setMessage("Processing.");
											pdialog.setCancelable(false);
											pdialog.setCanceledOnTouchOutside(false);
											pdialog.show();
											callTicket();
										}
									});
							alertDialog.show();
						}
					}
				}
			break;

		case R.id.ticket_btnUpload:
			selectFile();
			break;
		}
	}

	/**
	 * Overrides left empty: this screen adds no action bar setup, item handling or menu changes.
	 */
	@Override
	protected void setActionBar() {

	}

	@Override
	public void actionBarItemClickEvent(MenuItem item) {
		
	}

	@Override
	public void optionMenuCreated(Menu menu) {
		
	}

	
	/**
	 * Shows a FileChooserDialog bound to imgPreview. In the same transaction it first removes any
	 * dialog already registered under the same tag, so a second chooser does not stack on the
	 * first.
	 */
	public void showFileChooser() {

		FileChooserDialog fileChooserDialog = FileChooserDialog
				.newInstance(imgPreview);
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		FileChooserDialog prev = (FileChooserDialog) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						getString(R.string.FileChooserDialogTag));
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		fileChooserDialog.show(fragmentTransaction,
				getString(R.string.FileChooserDialogTag));
	}
	


	/**
	 * Only REQUEST_CODE_FILE results with RESULT_OK and a non-null data URI are used. FileUtility,
	 * given tvError and imgPreview, reads the URI, and its file name and Base64 text become the
	 * attachment that callTicket checks. Any other result leaves the previous attachment in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_FILE) {

			if (data != null && data.getData() != null
					&& resultCode == Activity.RESULT_OK) {

				FileUtility fileUtility = new FileUtility(mContext, tvError,
						imgPreview);
				fileUtility.getFileAndBuildString(data.getData());
				filename = fileUtility.getFileName();
				base64String = fileUtility.getBase64String();
			}
		}
	}

	/**
	 * Posts the ticket to HelpSaveRaiseTicket. The reply must contain an object with Column1, and
	 * that value starts the second step, so the ticket exists on the server before its note or
	 * file is sent.
	 */
	private void callTicket() {
		
		String url = Society360AdminDataStore.URL + "HelpSaveRaiseTicket";

		List<BasicNameValuePair> listParams = new ArrayList();
		listParams.add(new BasicNameValuePair("Accept", "application/json"));
		listParams.add(new BasicNameValuePair("Content-type",
				"application/json"));
		JSONStringer userJson = null;
		StringEntity se = null;

		try {
			Log.e("TICKET", "callTicket: "+strIssueType);
			// Body fields: Category and SubCategory carry ids (SubCategory may be empty), IsUrgent
			// is "true" or "false" as text, OpenedOn is empty, Status is fixed at "1", and both
			// CreatedBy and LastUpdatedBy are the current user.
			userJson = new JSONStringer().object().key("Category")
					.value(strCatId).key("SubCategory").value(strSubCat)
					.key("IsUrgent").value(strUrgent).key("OpenedOn")
					.value("").key("Flat").value(strFlat).key("Status")
					.value("1").key("IssueType").value(strIssueType).key("SocietyId")
					.value(strSId).key("CreatedBy").value(strUserId)
					.key("LastUpdatedBy").value(strUserId).endObject();

			se = new StringEntity(userJson.toString());
			Log.e("Raise a Ticket", userJson.toString());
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
					public void onDataProcessed(Response paramResponse) {
						FeedResponse response = (FeedResponse) paramResponse;
						Log.e("Statuscode", String.valueOf(response.getStatusCode()));
						if (response.hasSucceeded()) {
							if (response.getResonseString() != null) {
								JSONArray jsonArray;
								try {
									jsonArray = null;
									String strParse = response
											.getResonseString();

									strParse = strParse.replaceAll("\\\\", "");
									// A body shorter than four characters becomes "", which
									// JSONArray rejects with a JSONException, so it lands in the
									// catch block below. For example, a 3-character reply shows
									// the generic error. Longer bodies lose two characters from
									// each end.
									strParse = strParse.length() < 4 ? "" : strParse.substring(2,
											(strParse.length() - 2));
									Log.v("Create Ticket", strParse);

									jsonArray = new JSONArray(strParse);

									// Tracks whether any row had Column1. If none did, the dialog
									// is dismissed and the generic error is shown in tvError.
									boolean hasTicketId = false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jObject = jsonArray
												.getJSONObject(i);
										// Each row with Column1 starts its own CreateIssue step,
										// so a reply with two such rows sends the note twice.
										if (jObject.has("Column1")) {
											hasTicketId = true;
											pdialog.dismiss();

											// Column1 is the new ticket id sent on to CreateIssue.
											strParse = jObject.getString(
													"Column1");

											// Both fields start empty, are filled by onActivityResult
											// and cleared once the ticket is raised. Without a picked file the note
											// goes straight to CreateIssue; otherwise the same
											// fields travel through the UploadFile service.
											if (base64String.equals("")
													&& filename.equals("")) {
												callRaiseTick(strParse);
											} else {
												// Upload path: the CreateIssue body is stored in
												// shared preferences under ServiceJsonObject instead
												// of in the intent. The intent carries only the
												// endpoint name and the broadcast action.
												DeviceResourceManager deviceManager = new DeviceResourceManager(
														getContext());
												JSONObject userJson_login = null;
												try {

													userJson_login = new JSONObject();
													userJson_login.put("Note", etIssueDetails.getText()
																	.toString());
													userJson_login.put("TicketId", strParse);
													userJson_login.put("LastUpdatedBy", strUserId);
													userJson_login.put("FilePath", base64String);
													userJson_login.put("FileName", filename);
													userJson_login.put("DocumentType", "");
													userJson_login.put("SocietyId", strSId);
													userJson_login.put("CreatedBy", strUserId);
													Log.e("Login user",userJson_login.toString());

												} catch (Exception e) {
													e.printStackTrace();
												}
												deviceManager.addToSharedPref("ServiceJsonObject",	userJson_login.toString(), false);
												Intent intent = new Intent(
														getContext(),
														UploadFile.class);
												intent.putExtra("URL",
														"CreateIssue");
												intent.putExtra(
														"localBroadCasterName",
														localBroadCasterName);
												getActivity().startService(
														intent);
												// Reset after the service starts, so a later ticket
												// from this screen goes out without this attachment.
												filename = "";
												base64String = "";
											}
										}
									}
									if (!hasTicketId) {
										pdialog.dismiss();
										tvError.setText("Something went wrong. Try again later.");
									}
								} catch (JSONException e) {
									// A malformed or too-short reply ends here, with the generic
									// error shown in tvError.
									pdialog.dismiss();
									tvError.setText("Something went wrong. Try again later.");
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								pdialog.dismiss();
								Toast.makeText(mContext, "No Data Available.",Toast.LENGTH_LONG).show();
								tvError.setText("Something went wrong. Try again later.");
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(mContext, "Something went wrong.",Toast.LENGTH_LONG).show();
							tvError.setText("Something went wrong. Try again later.");
						}

					}
				});
		builder.setActivityTaskId(hashCode()).setHttpHeaderParams(
				(ArrayList) listParams);
		FeedParams params = builder.build();
		FeedManager.getInstance().executeRequest(params, se);

	}

	/**
	 * Second step when no file is attached: posts the note and ticket id to CreateIssue. It shows
	 * its own progress dialog because callTicket dismissed the previous one before calling here.
	 */
	private void callRaiseTick(String strParse) {

		pdialog = new ProgressDialog(mContext);
		pdialog.setMessage("Processing.");
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.show();

		String url = Society360AdminDataStore.URL + "CreateIssue";

		List<BasicNameValuePair> listParams = new ArrayList();
		listParams.add(new BasicNameValuePair("Accept", "application/json"));
		listParams.add(new BasicNameValuePair("Content-type",
				"application/json"));
		JSONStringer userJson = null;
		StringEntity se = null;

		try {
			// FilePath and FileName take the current attachment fields, which are empty on this
			// path because callTicket calls this only when both are empty.
			userJson = new JSONStringer().object().key("Note")
					.value(etIssueDetails.getText().toString()).key("TicketId")
					.value(strParse).key("LastUpdatedBy").value(strUserId)
					.key("FilePath").value(base64String).key("FileName")
					.value(filename).key("DocumentType").value("")
					.key("SocietyId").value(strSId).key("CreatedBy")
					.value(strUserId).endObject();

			se = new StringEntity(userJson.toString());
			Log.e("Raise Text Ticket", userJson.toString());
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
					public void onDataProcessed(Response paramResponse) {
						FeedResponse response = (FeedResponse) paramResponse;
						Log.e("Statuscode", String.valueOf(response.getStatusCode()));
						if (response.hasSucceeded()) {
							if (response.getResonseString() != null) {
								JSONArray jsonArray;
								try {
									jsonArray = null;
									String strParse = response
											.getResonseString();

									strParse = strParse.replaceAll("\\\\", "");
									// Same rule as in callTicket: a body under four characters
									// becomes "" and fails parsing.
									strParse = strParse.length() < 4 ? "" : strParse.substring(2,
											(strParse.length() - 2));
									Log.v("Create Ticket", strParse);

									jsonArray = new JSONArray(strParse);

									// The row contents are not read. Each row dismisses the
									// dialog, hides the preview and shows the success text.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jObject = jsonArray
												.getJSONObject(i);

										pdialog.dismiss();
										tvError.setText("You have successfully created the Ticket.");
										imgPreview.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									// A parse failure, including an empty or too-short body, shows
									// the generic error.
									pdialog.dismiss();
									tvError.setText("Something went wrong. Try again later.");
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							} else {
								pdialog.dismiss();
								Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
								tvError.setText("Something went wrong. Try again later.");
							}
						} else {
							pdialog.dismiss();
							Toast.makeText(mContext, "Something went wrong.",Toast.LENGTH_LONG).show();
							tvError.setText("Something went wrong. Try again later.");
						}

					}
				});
		builder.setActivityTaskId(hashCode()).setHttpHeaderParams(
				(ArrayList) listParams);
		FeedParams params = builder.build();
		FeedManager.getInstance().executeRequest(params, se);

	}

	/**
	 * Handles the UploadFile reply, which arrives as a local broadcast with the body in the
	 * stringData extra. It parses the body like the request callbacks, shows success and hides the
	 * preview. If the first row has Response and the fragment is resumed, it toasts that text and
	 * pops the back stack.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String responseStr = intent.getStringExtra("stringData");
			// replaceAll is called directly on the extra, so a broadcast without stringData throws
			// a NullPointerException here.
			responseStr = responseStr.replaceAll("\\\\", "");
			// Cuts two characters from each end with no length guard. For example, a 12-character
			// reply keeps indices 2 to 9.
			String responseStr2 = responseStr.substring(2,
					(responseStr.length() - 2));

			Log.v("responseStr ", responseStr);
			Log.v("responseStr2 ", responseStr2);

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(responseStr2);
				Log.v("save ", jsonArray.toString());
				// The success text is set as soon as the reply parses as an array, before Response
				// is checked.
				tvError.setText("You have successfully created the Ticket.");
				imgPreview.setVisibility(View.GONE);
				JSONObject obj;
				obj = jsonArray.getJSONObject(0);

				if (obj.has("Response")) {
					String response = obj.getString("Response");
					// The toast and back navigation happen only while the fragment is resumed, so
					// a reply that arrives while paused updates the text but leaves the form open.
					if (isResumed())
					{
						Toast.makeText(getContext(), response,
								Toast.LENGTH_LONG).show();
						// Pops the top entry off the fragment manager's back stack.
						getFragmentManager().popBackStack();

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
