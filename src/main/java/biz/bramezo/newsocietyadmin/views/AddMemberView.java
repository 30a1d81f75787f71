/*
 * Builds the form screen that registers a new society member and sends it to the server as JSON.
 * getNewView inflates the layout, reads the society and user ids from shared preferences and
 * starts two POST requests whose callbacks fill the block and access-level spinners. Spinner
 * selections, radio groups and the checkbox write into string fields, and those fields are shared
 * between the listeners and the request code. onClick checks the form and then calls addMember,
 * which posts every field and reads the server's reply. A single ProgressDialog reference is
 * shared: each request shows it and its callback dismisses it.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.AccessModel;
import biz.bramezo.newsocietyadmin.models.BlockModel;
import biz.bramezo.newsocietyadmin.utils.ConstantFunction;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.utils.Validator;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;
import com.library.managers.FeedManager.OnDataProcessed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Add new member to database
 */
public class AddMemberView extends BaseView {

	/**
	 * Display names for the block spinner. loadBlock rebuilds this list from blockList, so index i
	 * here matches index i in blockList.
	 */
	private ArrayList<String> BlockMem = new ArrayList<String>();
	/**
	 * Display names for the access-level spinner. loadAccess rebuilds it in the same index order
	 * as accessList.
	 */
	private ArrayList<String> Access = new ArrayList<String>();

	/**
	 * Filled by the callBlockService callback. It is only appended to and never cleared, so a
	 * second response would add its entries after the first ones.
	 */
	private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
	/**
	 * Filled by the callaccessService callback. Like blockList, it is appended to and never
	 * cleared.
	 */
	private ArrayList<AccessModel> accessList = new ArrayList<AccessModel>();

	private EditText firstName, lastName, flatNo, phoneNo, intercomm, dob,
			email;
	private Button btnAddUser;
	private CheckBox chkUserStatus;

	private ProgressDialog pdialog;
	private Spinner spnBlock, spnAccessLevel;

	/**
	 * These fields hold the values addMember sends. strBlockId and strAccessId stay null until a
	 * spinner selection sets them, and a null value fails the mandatory-field check in onClick.
	 */
	private String strSId, strUserId, strBlockId, strBlockName, strAccessId,
			strAccessName, strUserType, strResidentType, strIntercomm,
			strInvites, strDOB, strIncludeManager;
	private ArrayAdapter<String> adapterBlock, adapterAccess;
	private TextView tvError;
	private RadioGroup rgUser, rgResident, rgInvites;

	private RadioButton rbtnTenant, rbtnOwner, rbtnAdmin, rbtnUser,
			rbtnInvite, rbtnNoinvite;

	/**
	 * Today's date, read once in getNewView, is the starting date shown by the birth-date picker.
	 */
	private Calendar newCalendar;
	private DatePickerDialog datePickerDialog;
	/**
	 * Year, zero-based month and day of month taken from newCalendar, used to open the picker on
	 * today.
	 */
	private int mYear, mMonth, mDay;

	private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	private String phonePattern = "[789]{1}\\\\d{9}";

	public AddMemberView(Context context) {
		super(context);
	}

	/**
	 * The order matters here. strSId must be read from preferences before the two service calls,
	 * because both request bodies send it as SocietyId. The progress dialog is shown just before
	 * those calls, so their callbacks can dismiss it.
	 */
	@Override
	public View getNewView(int id, ViewGroup container) {

		final View view = mInflater.inflate(id, container, false);

		spnBlock = (Spinner) view.findViewById(R.id.add_memSpnBlock);
		spnAccessLevel = (Spinner) view.findViewById(R.id.add_memSpnAccess);
		firstName = (EditText) view.findViewById(R.id.add_memFirst);
		lastName = (EditText) view.findViewById(R.id.add_memLast);
		flatNo = (EditText) view.findViewById(R.id.add_memFlat);
		phoneNo = (EditText) view.findViewById(R.id.add_memMobNo);
		intercomm = (EditText) view.findViewById(R.id.add_memIntercom);
		dob = (EditText) view.findViewById(R.id.atv_dob);
		email = (EditText) view.findViewById(R.id.add_memEmailAdd);
		btnAddUser = (Button) view.findViewById(R.id.btn_addMem);
		chkUserStatus = (CheckBox) view.findViewById(R.id.chkUser);
		tvError = (TextView) view.findViewById(R.id.mem_Error);

		rgUser = (RadioGroup) view.findViewById(R.id.rg_addUserType);
		rbtnAdmin = (RadioButton) view.findViewById(R.id.rbtn_typeAdmin);
		rbtnUser = (RadioButton) view.findViewById(R.id.rbtn_typeUser);

		rgResident = (RadioGroup) view.findViewById(R.id.rg_addResidentType);
		rbtnTenant = (RadioButton) view.findViewById(R.id.rbtn_typeTenant);
		rbtnOwner = (RadioButton) view.findViewById(R.id.rbtn_typeOwner);

		rgInvites = (RadioGroup) view.findViewById(R.id.rg_inviteType);
		rbtnInvite = (RadioButton) view.findViewById(R.id.rbtn_typeAlso_sendinvites);
		rbtnNoinvite = (RadioButton) view.findViewById(R.id.rbtn_typeDo_notdsend);

		newCalendar = Calendar.getInstance();

		mYear = newCalendar.get(Calendar.YEAR);
		mMonth = newCalendar.get(Calendar.MONTH);
		mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

		// Both ids come from shared preferences. SocietyID scopes the requests to one society, and
		// Ref_User_ID is later sent as CreatedBy.
		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(
				mContext);
		strSId = deviceResourceManager
				.getDataFromSharedPref("SocietyID", true);
		strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID",
				true);

		// A non-cancelable progress dialog covers the screen while the spinner data loads.
		// loadBlock, loadAccess or a failure branch dismisses it, and the first callback to do so
		// closes it for both.
		pdialog = new ProgressDialog(mContext);
		pdialog.setMessage("Processing.");
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.show();

		// Both requests go through FeedManager and answer through callbacks, so this code does not
		// fix which spinner fills first.
		callBlockService();
		callaccessService();

		// TYPE_NULL stops the soft keyboard from opening, so the date picker is the only way to
		// enter a birth date.
		dob.setInputType(InputType.TYPE_NULL);
		dob.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// datePickerDialog is assigned further down in this method. Touches can only
				// arrive after getNewView returns, so the field is set by the time this runs.
				datePickerDialog.show();
				return true;
			}
		});

		// Clicks on the add button go to this view's onClick override.
		btnAddUser.setOnClickListener(this);

		// Default user type
		strUserType = "3";

		// Maps the user-type choice to the LoginType code sent to the server: admin is "2" and
		// user is "3". Each case also unchecks the other button.
		rgUser.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_typeAdmin:
					strUserType = "2";
					rbtnUser.setChecked(false);
					break;
				case R.id.rbtn_typeUser:
					strUserType = "3";
					rbtnAdmin.setChecked(false);
					break;
				}
			}
		});

		// Default value
		strResidentType = "1";
		// Maps the resident choice to ResidentType: owner is "1" and tenant is "2". The default
		// "1" therefore stands for owner until the user picks.
		rgResident.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_typeTenant:
					strResidentType = "2";
					rbtnOwner.setChecked(false);
					break;
				case R.id.rbtn_typeOwner:
					strResidentType = "1";
					rbtnTenant.setChecked(false);
					break;
				}
			}
		});

		// Default value
		strInvites = "0";
		// SendInvites is sent as "true" or "false" once a button is picked. If the user never
		// touches this group, it is sent as "0".
		rgInvites.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_typeAlso_sendinvites:
					strInvites = "true";
					rbtnNoinvite.setChecked(false);
					break;
				case R.id.rbtn_typeDo_notdsend:
					strInvites = "false";
					rbtnInvite.setChecked(false);
					break;
				}
			}
		});

		datePickerDialog = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					// Formats the chosen date as MM-dd-yyyy with zero padding. The picker's month
					// is zero-based, so 5 March 2001 arrives as monthOfYear 2 and becomes
					// "03-05-2001".
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						String date_, month;

						month = String.valueOf(monthOfYear + 1);

						// Pads a one-digit day, so 5 becomes "05" while 12 stays "12".
						if (String.valueOf(dayOfMonth).length() == 1) {
							date_ = "0" + String.valueOf(dayOfMonth);
						} else {
							date_ = String.valueOf(dayOfMonth);
						}

						if (month.length() == 1) {
							month = "0" + month;
						} else {
							month = "" + month;
						}

						dob.setText(month + "-" + date_ + "-" + year );

					}

				}, mYear, mMonth, mDay);

		// Caps the picker at the current moment, so no future birth date can be chosen.
		datePickerDialog.getDatePicker()
				.setMaxDate(System.currentTimeMillis());
		
		return view;

	}

	/**
	 * Both branches of the checkbox test run the same three checks: email format, mandatory fields
	 * and letters-only names. They differ only in order and in the IsActive value they set. When
	 * the box is checked, the email is tested before anything else. When it is unchecked, the
	 * mandatory fields are tested first. Input that passes every check ends in addMember either
	 * way.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_addMem) {

			if (chkUserStatus.isChecked()) {

				// strIncludeManager is sent as IsActive, so a checked box creates the member as
				// active.
				strIncludeManager = "true";

				// validate email
				if (!ConstantFunction.isEmailValid(email.getText().toString()
						.trim())) {

					AlertDialog alert = new AlertDialog.Builder(
							mContext).create();
					alert.setTitle("Error: Invalid Email Id.");
					alert.setMessage("Email Id is not valid.");
					alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();
					email.requestFocus();
					return;

				} else if (!TextUtils.isEmpty(firstName.getText().toString())
						&& !TextUtils.isEmpty(lastName.getText().toString())
						&& !TextUtils.isEmpty(strBlockId)
						&& !TextUtils.isEmpty(strAccessId)
						&& !TextUtils.isEmpty(flatNo.getText().toString())
						&& !TextUtils.isEmpty(phoneNo.getText().toString())
						&& !TextUtils.isEmpty(email.getText().toString())) {

					// The mandatory check above uses untrimmed text while this check trims it. A
					// name made only of spaces therefore passes the first test and reaches
					// Validator with an empty string.
					if (!Validator.hasCharacterOnly(firstName.getText()
							.toString().trim())
							|| !Validator.hasCharacterOnly(lastName.getText()
									.toString().trim())) {

						AlertDialog alert = new AlertDialog.Builder(
								mContext).create();
						alert.setTitle("Error: invalid name");
						alert.setMessage("No number or special symbol allowed in first name or last name.");
						alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alert.show();
						return;

					} else {

						// all fields valid, submit
						pdialog = new ProgressDialog(mContext);
						// Replaces the pdialog reference with a fresh dialog. The addMember
						// callback dismisses this one.
						pdialog.setMessage("Processing.");
						pdialog.setCancelable(false);
						pdialog.setCanceledOnTouchOutside(false);
						pdialog.show();
						// Intercom and birth date are optional and so are not in the mandatory
						// check. They are copied into fields here because addMember reads
						// strIntercomm and strDOB.
						strIntercomm = intercomm.getText().toString().trim();
						strDOB = dob.getText().toString().trim();

						addMember();
					}

				} else {

					AlertDialog alert = new AlertDialog.Builder(
							mContext).create();
					alert.setTitle("Error: Mandatory Fields.");
					alert.setMessage("Please fill all mandatory fields.");
					alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();

					// The inline error text stays visible after the alert is closed, until a later
					// server reply or error replaces it.
					tvError.setVisibility(View.VISIBLE);
					tvError.setText("Please fill all mandatory fields.");
				}

			} else {

				// An unchecked box sends IsActive as "false".
				strIncludeManager = "false";

				if (!TextUtils.isEmpty(firstName.getText().toString())
						&& !TextUtils.isEmpty(lastName.getText().toString())
						&& !TextUtils.isEmpty(strBlockId)
						&& !TextUtils.isEmpty(strAccessId)
						&& !TextUtils.isEmpty(flatNo.getText().toString())
						&& !TextUtils.isEmpty(phoneNo.getText().toString())
						&& !TextUtils.isEmpty(email.getText().toString())) {

					// validate email
					if (!ConstantFunction.isEmailValid(email.getText()
							.toString().trim())) {

						AlertDialog alert = new AlertDialog.Builder(
								mContext).create();
						alert.setTitle("Error: Invalid Email Id.");
						alert.setMessage("Email Id is not valid.");
						alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alert.show();
						email.requestFocus();
						return;

					} else if (!Validator.hasCharacterOnly(firstName.getText()
							.toString().trim())
							|| !Validator.hasCharacterOnly(lastName.getText()
									.toString().trim())) {

						AlertDialog alert = new AlertDialog.Builder(
								mContext).create();
						alert.setTitle("Error: invalid name");
						alert.setMessage("No number or special symbol allowed in first name or last name.");
						alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alert.show();
						return;

					} else {

						// all fields valid, submit
						pdialog = new ProgressDialog(mContext);
						pdialog.setMessage("Processing.");
						pdialog.setCancelable(false);
						pdialog.setCanceledOnTouchOutside(false);
						pdialog.show();
						strIntercomm = intercomm.getText().toString().trim();
						strDOB = dob.getText().toString().trim();

						addMember();
					}

				} else {

					AlertDialog alert = new AlertDialog.Builder(
							mContext).create();
					alert.setTitle("Error: Mandatory Fields.");
					alert.setMessage("Please fill all mandatory fields.");
					alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();
					tvError.setVisibility(View.VISIBLE);
					tvError.setText("Please fill all mandatory fields.");
				}
			}
		}
	}

	// shows the invalid mobile no. alert
	public void showMobileError() {
		// Builds an alert about the mobile number length, with one neutral OK button that only
		// dismisses the alert.
		AlertDialog alert = new AlertDialog.Builder(mContext)
				.create();
		alert.setTitle("Error: Invalid mobile no.");
		alert.setMessage("Mobile no should be 10 digit long.");
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog2, int which) {
						dialog2.dismiss();
					}
				});
		alert.show();
		return;
	}

	/**
	 * method to add member
	 */
	private void addMember() {

		// The endpoint name is appended to the base URL kept in Society360AdminDataStore.
		String URL = Society360AdminDataStore.URL + "AddUserSave";

		// Declares JSON for both the request body and the expected reply. The same headers are
		// built in each of the three request methods.
		List<NameValuePair> headersList = new ArrayList<NameValuePair>();
		headersList.add(new BasicNameValuePair("Accept", "application/json"));
		headersList.add(new BasicNameValuePair("Content-type",
				"application/json"));

		StringEntity stringEntity = null;

		try {
			// Text fields are trimmed here. Ref_Block_ID and Ref_AuthorityID come from the spinner
			// lookups. IsActive comes from the checkbox. SocietyId and CreatedBy come from
			// preferences. DOBDatetime is either MM-dd-yyyy or an empty string.
			JSONStringer jsonupdate = new JSONStringer()
					.object()
					.key("FirstName")
					.value(firstName.getText().toString().trim())
					.key("LastName")
					.value(lastName.getText().toString().trim())
					.key("Ref_Block_ID")
					.value(strBlockId)
					.key("FlatNo")
					.value(flatNo.getText().toString().trim())
					.key("MobileNumber")
					.value(phoneNo.getText().toString().trim())
					.key("Intercom")
					.value(strIntercomm)
					.key("LoginType")
					.value(strUserType)
					.key("Ref_AuthorityID")
					.value(strAccessId)
					.key("ResidentType")
					.value(strResidentType)
					.key("EmailID")
					.value(email.getText().toString().trim())
					.key("SendInvites")
					.value(strInvites)
					
					.key("IsActive").value(strIncludeManager)
					.key("SocietyId").value(strSId)
					.key("CreatedBy").value(strUserId)
					.key("DOBDatetime").value(strDOB)

					.endObject();

			// If building the JSON or the entity throws, the exception is only printed, and the
			// request below still goes out with stringEntity left null.
			stringEntity = new StringEntity(jsonupdate.toString());
			Log.e("Add Member", jsonupdate.toString());
		} catch (Exception je) {
			je.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The callback runs when FeedManager finishes the POST. setActivityTaskId tags the request
		// with this view's hashCode.
		FeedParams.PostParamBuilder ppb = new FeedParams.PostParamBuilder(
				URL, new OnDataProcessed() {

					@Override
					public void onDataProcessed(Response response) {

						FeedResponse fr = (FeedResponse) response;

						Log.e("Statuscode", String.valueOf(fr.getStatusCode()));

						if (fr.hasSucceeded()) {

							if (fr.getResonseString() != null) {

								try {

									// Every backslash is removed, then the first two and last two
									// characters are dropped. A 20-character reply keeps
									// characters 2 to 17. The reply must be at least four
									// characters long and its middle must parse as a JSON array.
									// Otherwise substring or JSONArray throws, and only the
									// JSONException is caught below.
									String strResponse = fr.getResonseString()
											.replaceAll("\\\\", "");
									String strData = strResponse.substring(2,
											strResponse.length() - 2);
									Log.v("Add Member", strData);

									JSONArray jsonArray = new JSONArray(strData);

									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject jsonObject = jsonArray
												.getJSONObject(i);

										// Only array entries that carry a "Response" key are acted
										// on. Entries without it are skipped.
										if (jsonObject.has("Response")) {

											pdialog.dismiss();

											String log = jsonObject
													.getString("Response");
											tvError.setVisibility(View.VISIBLE);
											tvError.setText(log);

											// The server message is always shown in tvError. The
											// Success dialog appears for any message except the
											// exact duplicate-email-or-mobile text, which is
											// compared ignoring case.
											if (!log.equalsIgnoreCase("Email Or Mobile No. Already Exists")) {
												android.app.AlertDialog alert = new android.app.AlertDialog.Builder(
														mContext)
														.create();
												alert.setTitle("Success");
												alert.setMessage(log);
												alert.setButton(
														DialogInterface.BUTTON_NEUTRAL,
														"OK",
														new DialogInterface.OnClickListener() {
															// Pressing OK clears the text fields and the cached
															// intercom and birth date. Spinners, radio groups
															// and the checkbox keep their values for the next
															// entry.
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																
																// clear fields
																
																firstName
																		.setText("");
																lastName
																		.setText("");
																flatNo.setText("");
																phoneNo.setText("");
																intercomm
																		.setText("");
																strIntercomm = "";
																email.setText("");
																strDOB = "";
																dob.setText("");
																
																
															}
														});
												alert.show();

											}
										}

									}

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
									pdialog.dismiss();
									Toast.makeText(mContext,
											"Something went wrong.",
											Toast.LENGTH_LONG).show();
									tvError.setText("Something went wrong. Try again later.");

								}

							} else {
								pdialog.dismiss();
								Toast.makeText(mContext,
										"No Data Available.",
										Toast.LENGTH_LONG).show();
								tvError.setText("Something went wrong. Try again later.");
							}

						} else {
							pdialog.dismiss();
							Toast.makeText(mContext,
									"Something went wrong.",
									Toast.LENGTH_LONG).show();
							tvError.setText("Something went wrong. Try again later.");
						}
					}
				}).setActivityTaskId(this.hashCode())
				.setHttpHeaderParams(headersList);

		// Sends the POST with the JSON body built above.
		FeedManager.getInstance().executeRequest(ppb.build(), stringEntity);
	}

	/**
	 * Asks the server for the society's blocks by posting SocietyId. Each returned entry becomes a
	 * BlockModel, with BlockNo as the id and BlockName as the label, and loadBlock then fills the
	 * spinner. It reads the same reply format as addMember.
	 */
	private void callBlockService() {

		String URL = Society360AdminDataStore.URL + "BrodcastBindBlocks";

		List<NameValuePair> headersList = new ArrayList<NameValuePair>();
		headersList.add(new BasicNameValuePair("Accept", "application/json"));
		headersList.add(new BasicNameValuePair("Content-type",
				"application/json"));

		StringEntity stringEntity = null;

		try {
			JSONStringer jsonupdate = new JSONStringer().object()
					.key("SocietyId").value(strSId).endObject();
			stringEntity = new StringEntity(jsonupdate.toString());
		} catch (Exception je) {
			je.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams.PostParamBuilder ppb = new FeedParams.PostParamBuilder(
				URL, new OnDataProcessed() {

					@Override
					public void onDataProcessed(Response response) {

						FeedResponse fr = (FeedResponse) response;

						Log.e("Statuscode", String.valueOf(fr.getStatusCode()));

						if (fr.hasSucceeded()) {

							if (fr.getResonseString() != null) {

								try {
									String strResponse = fr.getResonseString()
											.replaceAll("\\\\", "");
									String strData = strResponse.substring(2,
											strResponse.length() - 2);
									JSONArray jsonArray = new JSONArray(strData);

									for (int i = 0; i < jsonArray.length(); i++) {

										BlockModel blockListData = new BlockModel();

										JSONObject jsonObject = jsonArray
												.getJSONObject(i);

										// A missing key leaves that field of the BlockModel unset,
										// and the model is still added to the list.
										if (jsonObject.has("BlockNo")) {
											blockListData
													.setBlockNo(jsonObject
															.getString("BlockNo"));
										}
										if (jsonObject.has("BlockName")) {
											blockListData
													.setBlockName(jsonObject
															.getString("BlockName"));
										}
										blockList.add(blockListData);
									}
									// Runs only after the whole array has been parsed. An entry
									// that fails to parse skips this call and goes to the catch
									// block.
									loadBlock();

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
									pdialog.dismiss();
									Toast.makeText(mContext,
											"Something went wrong.",
											Toast.LENGTH_LONG).show();

								}

							} else {
								pdialog.dismiss();
								Toast.makeText(mContext,
										"No Data Available.",
										Toast.LENGTH_LONG).show();
							}

						} else {
							pdialog.dismiss();
							Toast.makeText(mContext,
									"Something went wrong.",
									Toast.LENGTH_LONG).show();
						}
					}
				}).setActivityTaskId(this.hashCode())
				.setHttpHeaderParams(headersList);

		FeedManager.getInstance().executeRequest(ppb.build(), stringEntity);
	}

	// Block
	private void loadBlock() {

		// Dismisses the shared dialog opened in getNewView, whether or not the access-level call
		// has finished.
		pdialog.dismiss();

		BlockMem = new ArrayList<String>();

		for (int i = 0; i < blockList.size(); i++) {
			// getBlockName().toString() throws if an entry came back without a BlockName.
			Log.v("Group", blockList.get(i).getBlockName().toString());
			BlockMem.add(blockList.get(i).getBlockName());
		}

		adapterBlock = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, BlockMem);
		adapterBlock.notifyDataSetChanged();

		// A Spinner normally reports its first item as selected once it has an adapter. That sets
		// strBlockId to the first block's id without any user action.
		spnBlock.setAdapter(adapterBlock);
		spnBlock.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				Log.v("package item",
						(String) adapter.getItemAtPosition(position));
				strBlockName = adapter.getItemAtPosition(position).toString();

				// Resolves the chosen name back to an id by scanning blockList. If two blocks
				// share a name, the loop keeps going, so the id of the last match wins.
				for (int i = 0; i < blockList.size(); i++) {
					if (blockList.get(i).getBlockName().equals(strBlockName)) {
						strBlockId = blockList.get(i).getBlockNo();
						Log.v("strBlockId", strBlockId);
						Log.v("strBlockName", strBlockName);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
	}

	/**
	 * Works like callBlockService but for access levels. It posts SocietyId, reads
	 * Ref_Authority_ID and Authority_Name into AccessModel entries, then calls loadAccess.
	 */
	private void callaccessService() {

		String URL = Society360AdminDataStore.URL
				+ "ManageUserBindAccessLevel";

		List<NameValuePair> headersList = new ArrayList<NameValuePair>();
		headersList.add(new BasicNameValuePair("Accept", "application/json"));
		headersList.add(new BasicNameValuePair("Content-type",
				"application/json"));

		StringEntity stringEntity = null;

		try {
			JSONStringer jsonupdate = new JSONStringer().object()
					.key("SocietyId").value(strSId).endObject();
			stringEntity = new StringEntity(jsonupdate.toString());
		} catch (Exception je) {
			je.printStackTrace();
		}

		try {
			new StringEntity("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FeedParams.PostParamBuilder ppb = new FeedParams.PostParamBuilder(
				URL, new OnDataProcessed() {

					@Override
					public void onDataProcessed(Response response) {

						FeedResponse fr = (FeedResponse) response;

						Log.e("Statuscode", String.valueOf(fr.getStatusCode()));

						if (fr.hasSucceeded()) {

							if (fr.getResonseString() != null) {

								try {
									String strResponse = fr.getResonseString()
											.replaceAll("\\\\", "");
									String strData = strResponse.substring(2,
											strResponse.length() - 2);
									Log.v("Access Level", strData);

									JSONArray jsonArray = new JSONArray(strData);

									for (int i = 0; i < jsonArray.length(); i++) {

										AccessModel accessListData = new AccessModel();

										JSONObject jsonObject = jsonArray
												.getJSONObject(i);

										// Each key is read only if present. The model is appended
										// either way.
										if (jsonObject
												.has("Ref_Authority_ID")) {
											accessListData
													.setAuthId(jsonObject
															.getString("Ref_Authority_ID"));
										}
										if (jsonObject.has("Authority_Name")) {
											accessListData
													.setAuthName(jsonObject
															.getString("Authority_Name"));
										}
										accessList.add(accessListData);
									}
									// Called only after the full array has been parsed, in the
									// same way as loadBlock.
									loadAccess();

								} catch (JSONException e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();

								}

							} else {
								pdialog.dismiss();
								Toast.makeText(mContext,
										"No Data Available.",
										Toast.LENGTH_LONG).show();
							}

						} else {
							pdialog.dismiss();
							Toast.makeText(mContext,
									"Something went wrong.",
									Toast.LENGTH_LONG).show();
						}
					}
				}).setActivityTaskId(this.hashCode())
				.setHttpHeaderParams(headersList);

		FeedManager.getInstance().executeRequest(ppb.build(), stringEntity);
	}

	// Access Level
	private void loadAccess() {

		// Dismisses the shared progress dialog, which also covers the block load if that has not
		// yet finished.
		pdialog.dismiss();

		Access = new ArrayList<String>();

		for (int i = 0; i < accessList.size(); i++) {
			Log.v("Group", accessList.get(i).getAuthName().toString());
			// Access is rebuilt here, so its positions line up with accessList for the name lookup
			// below.
			Access.add(accessList.get(i).getAuthName());
		}

		adapterAccess = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, Access);
		adapterAccess.notifyDataSetChanged();

		// As with the block spinner, the initial selection normally fires onItemSelected, which
		// sets strAccessId to the first level's id.
		spnAccessLevel.setAdapter(adapterAccess);

		spnAccessLevel.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {

				Log.v("package item",
						(String) adapter.getItemAtPosition(position));
				strAccessName = adapter.getItemAtPosition(position).toString();

				for (int i = 0; i < accessList.size(); i++) {
					// Maps the chosen label back to its Ref_Authority_ID. When labels repeat, the
					// last matching entry's id is kept.
					if (accessList.get(i).getAuthName().equals(strAccessName)) {
						strAccessId = accessList.get(i).getAuthId();

						Log.v("strAccessId", strAccessId);
						Log.v("strAccessName", strAccessName);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

	}
}
