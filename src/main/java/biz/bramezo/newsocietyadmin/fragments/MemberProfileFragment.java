/*
 * Shows one staff member's profile in an editable form and sends the edited profile back to the
 * server. Once the UI is set up, two JSON POST requests go out through FeedManager: one gets the
 * society's staff categories, and the other gets the staff details for the id passed in the
 * arguments. Each response has its backslashes and two outer characters stripped and is then
 * parsed as a JSON array. Category ids and names go into categoryMap, which fills the spinner, and
 * the details go into staffModel, which fills the fields. The Update button checks that every
 * field is filled, turns the staff-type label and category name back into codes, posts the update,
 * and shows the server's message in an alert.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.StaffModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MemberProfileFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Context mContext;
	private Activity mActivity;
	private EditText et_firstName, et_lastName, et_badgeNo, et_ContactNo, et_qualification, et_skills,
			et_languages, et_address, et_notes;
	/**
	 * Static so the static nested DatePickerFragment, which holds no reference to this fragment,
	 * can write the picked date into the field; it points at the view bound most recently by
	 * initUIFirstTime.
	 */
	private static EditText et_dateOfBirth;
	/**
	 * Set by the date picker in year/month/day form, for example "1990/03/05", while the field
	 * shows day/month/year.
	 */
	private static String dob;
	private Spinner spinner_category;
	private RadioGroup genderGroup, staffTypeGroup;
	private RadioButton rbtn_active, rbtn_temporary, rbtn_retired, rbtn_male, rbtn_female;
	private Button btn_update;
	private ProgressDialog mProgressDialog;
	private static String staffType;
	/**
	 * Comes from the "strSelection" argument in onCreateView and is the ID sent to the details
	 * request.
	 */
	private static String mStaffId = "";
	/**
	 * Stays null until the details response is parsed; loadCategory only preselects a category
	 * when it is set, and updateDetails reads the staff id, RFID, creator and society from it.
	 */
	private StaffModel staffModel;
	/**
	 * Maps category id to display name; getCategory fills it, the spinner shows its values, and
	 * validateAndUpdateProfile looks up a key from a name.
	 */
	private HashMap<String, String> categoryMap = new HashMap<>();
	private static String mSocietyId;

	/**
	 * This overload and the Activity one keep the host under separate fields: mContext for dialogs
	 * and adapters, mActivity for view lookups and toasts.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle; without one, getArguments() is
		// null and this line throws.
		mStaffId = getArguments().getString("strSelection");
		View view = inflater.inflate(R.layout.fragment_member_profile, container, false);
		return view;
	}

	@Override
	protected void initUIFirstTime() {
		DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
		// The society id is read from shared preferences under "SocietyID" and is the only input
		// to the category request.
		mSocietyId = resourceManager.getDataFromSharedPref("SocietyID", true);
		// The lookups go through the host activity, so they find these views only once this
		// fragment's layout is in the activity's view hierarchy.
		et_firstName = (EditText) mActivity.findViewById(R.id.et_memberProfile_firstName);
		et_lastName = (EditText) mActivity.findViewById(R.id.et_memberProfile_lastName);
		et_badgeNo = (EditText) mActivity.findViewById(R.id.et_memberProfile_badgeNo);
		genderGroup = (RadioGroup) mActivity.findViewById(R.id.group_memberProfile_genderGroup);
		rbtn_male = (RadioButton) mActivity.findViewById(R.id.rbtn_memberProfile_male);
		rbtn_female = (RadioButton) mActivity.findViewById(R.id.rbtn_memberProfile_female);
		staffTypeGroup = (RadioGroup) mActivity.findViewById(R.id.group_memberProfile_staffType);
		rbtn_active = (RadioButton) mActivity.findViewById(R.id.rbtn_memberProfile_active);
		rbtn_retired = (RadioButton) mActivity.findViewById(R.id.rbtn_memberProfile_retired);
		rbtn_temporary = (RadioButton) mActivity.findViewById(R.id.rbtn_memberProfile_temporary);
		staffTypeGroup.setOnCheckedChangeListener(this);
		et_dateOfBirth = (EditText) mActivity.findViewById(R.id.et_memberProfile_dateOfBirth);
		// The date field opens a picker on ACTION_DOWN instead of taking typed input.
		et_dateOfBirth.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showDatePickerDialog();
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles the
				// event itself.
				return false;
			}
		});
		et_ContactNo = (EditText) mActivity.findViewById(R.id.et_memberProfile_contactNo);
		et_qualification = (EditText) mActivity.findViewById(R.id.et_memberProfile_qualification);
		et_skills = (EditText) mActivity.findViewById(R.id.et_memberProfile_skills);
		et_languages = (EditText) mActivity.findViewById(R.id.et_memberProfile_languages);
		et_address = (EditText) mActivity.findViewById(R.id.et_memberProfile_address);
		et_notes = (EditText) mActivity.findViewById(R.id.et_memberProfile_notes);
		spinner_category = (Spinner) mActivity.findViewById(R.id.spinner_memberProfile_staffCategory);
		btn_update = (Button) mActivity.findViewById(R.id.btn_memberProfile_updateProfile);
		btn_update.setOnClickListener(this);

		// One dialog covers both requests below; whichever response arrives first dismisses it,
		// and the other finds it no longer showing, so its dismiss does nothing.
		mProgressDialog = ProgressDialog.show(mContext, "Society360", "Loading, Please wait...", true);
		getCategory(mSocietyId);
		getSearchResult(mStaffId);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rbtn_memberProfile_active:
				staffType = rbtn_active.getText().toString().trim();
				if (staffType.equalsIgnoreCase("Active")) {
					staffType = "1";
				}
				break;
			case R.id.rbtn_memberProfile_retired:
				staffType = rbtn_retired.getText().toString().trim();
				if (staffType.equalsIgnoreCase("Retired")) {
					staffType = "1";
				}
				break;
			case R.id.rbtn_memberProfile_temporary:
				staffType = rbtn_temporary.getText().toString().trim();
				if (staffType.equalsIgnoreCase("Temporary")) {
					staffType = "1";
				}
				break;
			default:
				staffType = "";
				break;
		}
	}

	/**
	 * Static nested dialog fragment; it reports the picked date only through the static dob and
	 * et_dateOfBirth fields of the outer class.
	 */
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			// The picker opens on today's date and rejects later dates, so a future birth date
			// cannot be chosen.
			datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
			return datePickerDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String monthval;
			String dayval;
			// DatePicker months run from 0 to 11, so one is added before formatting.
			month = month + 1;
			// Values with one digit get a leading zero so both parts always have two digits.
			if (String.valueOf(month).length() == 1) {
				monthval = "0" + month;
			} else {
				monthval = month + "";
			}
			if (String.valueOf(day).length() == 1) {
				dayval = "0" + day;
			} else {
				dayval = day + "";
			}
			// For example, picking 5 March 1990 arrives as (1990, 2, 5); it becomes monthval "03"
			// and dayval "05", dob "1990/03/05", and the field shows "05/03/1990".
			dob = year + "/" + monthval + "/" + dayval;
			et_dateOfBirth.setText(dayval + "/" + monthval + "/" + year);
			Log.e("tag", "onDateSet:" + dob);
		}
	}

	public void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Posts {"ID": staffId} and, on a usable reply, copies the first record into a new staffModel
	 * and then into the form.
	 */
	private void getSearchResult(String staffId) {
		String url = "";
		StringEntity entity = null;

		try {
			url = Society360AdminDataStore.URL + "HelpersMngt_EditStaffBindDetails";
			JSONStringer jsonStringer = new JSONStringer().object().key("ID").value(staffId).endObject();
			entity = new StringEntity(jsonStringer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> headerParams = new ArrayList<>();
		headerParams.add(new BasicNameValuePair("Accept", "application/json"));
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

		// Every branch of the callback closes the progress dialog; a failed request or an
		// exception shows "Something went wrong", and a null or "[]" body shows "No data
		// available".
		FeedParams.FeedParamBuilder feedParamBuilder =
				new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResponse = (FeedResponse) response;
						Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
						if (feedResponse.hasSucceeded()) {
							if (feedResponse.getResonseString() != null) {
								if (!feedResponse.getResonseString().equals("[]")) {
									try {
										String responseString = feedResponse.getResonseString();
										String removedBackSlash = responseString.replaceAll("\\\\", "");
										// The body arrives with escaped quotes and two wrapper
										// characters at each end. After every backslash is
										// removed, substring(2, length - 2) keeps the middle: a
										// 10-character string keeps indices 2 to 7. What remains
										// must parse as a JSON array. A string shorter than 4
										// characters throws here, and the catch below closes the
										// progress dialog with a message.
										String removedQuotes = removedBackSlash.substring(2, removedBackSlash.length() - 2);
										JSONArray jsonArray = new JSONArray(removedQuotes);
										// Only the first record of the array is used; an empty
										// array makes getJSONObject(0) throw into the catch below.
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										Log.e("staff details", "onDataProcessed: " + jsonObject.toString());
										staffModel = new StaffModel();
										staffModel.setStaffId(getDataFromJsonObj(jsonObject, "StaffId"));
										staffModel.setFirstName(getDataFromJsonObj(jsonObject, "FirstName"));
										staffModel.setLastName(getDataFromJsonObj(jsonObject, "LastName"));
										staffModel.setBadgeNo(getDataFromJsonObj(jsonObject, "BadgeNo"));
										staffModel.setGender(getDataFromJsonObj(jsonObject, "Gender"));
										staffModel.setDateOfBirth(getDataFromJsonObj(jsonObject, "DateOfBirth"));
										staffModel.setContactNo(getDataFromJsonObj(jsonObject, "ContactNo"));
										staffModel.setQualification(getDataFromJsonObj(jsonObject, "Qualification"));
										staffModel.setSkills(getDataFromJsonObj(jsonObject, "Skills"));
										staffModel.setLanguages(getDataFromJsonObj(jsonObject, "Languages"));
										staffModel.setAddress(getDataFromJsonObj(jsonObject, "Address"));
										staffModel.setRefIdNo(getDataFromJsonObj(jsonObject, "RFIDNo"));
										staffModel.setGender(getDataFromJsonObj(jsonObject, "Gender"));
										staffModel.setNotes(getDataFromJsonObj(jsonObject, "Notes"));
										staffModel.setCreatedBy(getDataFromJsonObj(jsonObject, "CreatedBy"));
										staffModel.setCreatedDate(getDataFromJsonObj(jsonObject, "CreatedDate"));
										staffModel.setUpdateBy(getDataFromJsonObj(jsonObject, "UpdateBy"));
										staffModel.setUpdateDate(getDataFromJsonObj(jsonObject, "UpdateDate"));
										staffModel.setSocietyId(getDataFromJsonObj(jsonObject, "SocietyId"));
										staffModel.setStaffCategoryId(getDataFromJsonObj(jsonObject, "StaffCategoryID"));
										staffModel.setStaffType(getDataFromJsonObj(jsonObject, "StaffType"));
										// The dialog is closed before the fields are filled. A
										// failure in loadDataInUI is then reported by the catch
										// below with a message.
										closeProgressDialog(mProgressDialog, false, null);
										loadDataInUI(staffModel);
									} catch (Exception ex) {
										closeProgressDialog(mProgressDialog, true, "Something went wrong");
										Log.e("Error", ex.getMessage());
										ex.printStackTrace();
									}
								} else {
									closeProgressDialog(mProgressDialog, true, "No data available");
								}
							} else {
								closeProgressDialog(mProgressDialog, true, "No data available");
							}

						} else {
							closeProgressDialog(mProgressDialog, true, "Something went wrong");
						}

					}

				}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerParams);
		FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
	}

	/**
	 * Returns the value under key as a string, or "" when the key is absent, when its text is
	 * "null" or empty, or when reading it throws. Non-string values come back in string form, so
	 * the number 2 gives "2".
	 */
	public String getDataFromJsonObj(JSONObject obj, String key) {
		String temp = "";
		try {
			if (obj.has(key)) {
				temp = obj.getString(key);
				if (temp.equals("null")
						|| temp.equals(null)
						|| temp.isEmpty()) {
					temp = "";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return temp;
	}

	/**
	 * Dismisses the dialog only if it is still showing, so calling this twice for the same dialog
	 * is harmless; the toast uses the host activity.
	 */
	public void closeProgressDialog(ProgressDialog progressDialog, boolean showToast, String message) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (showToast) {
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called from the details callback inside its try block, so any exception thrown here is
	 * reported through that callback's catch.
	 */
	public void loadDataInUI(StaffModel staffModel) {
		et_firstName.setText(staffModel.getFirstName());
		et_lastName.setText(staffModel.getLastName());
		et_badgeNo.setText(staffModel.getBadgeNo());
		et_dateOfBirth.setText(staffModel.getDateOfBirth());
		et_ContactNo.setText(staffModel.getContactNo());
		et_qualification.setText(staffModel.getQualification());
		et_skills.setText(staffModel.getSkills());
		et_languages.setText(staffModel.getLanguages());
		et_address.setText(staffModel.getAddress());
		et_notes.setText(staffModel.getNotes());
		// An empty StaffType, which getDataFromJsonObj returns when the field is absent, makes
		// parseInt throw. A number other than 1, 2 or 3 leaves the staff-type buttons as they are.
		switch (Integer.parseInt(staffModel.getStaffType())) {
			case 1:
				rbtn_active.setChecked(true);
				break;
			case 2:
				rbtn_temporary.setChecked(true);
				break;
			case 3:
				rbtn_retired.setChecked(true);
				break;
		}
		// Any gender other than "Male" in any case, including an empty one, checks the female
		// button.
		if (staffModel.getGender().equalsIgnoreCase("Male")) {
			rbtn_male.setChecked(true);
		} else {
			rbtn_female.setChecked(true);
		}
		// If the categories arrived first, they are loaded again here so the spinner can now
		// preselect this staff member's category.
		if (!categoryMap.isEmpty()) {
			loadCategory(categoryMap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_memberProfile_updateProfile:
				validateAndUpdateProfile();
				break;
		}
	}

	@Override
	public void optionMenuCreated(Menu menu) {

	}

	@Override
	public void actionBarItemClickEvent(MenuItem item) {

	}

	/**
	 * Sends nothing unless every text field, a gender, a staff type and a category are set;
	 * otherwise it shows a long toast.
	 */
	public void validateAndUpdateProfile() {
		String firstName = et_firstName.getText().toString().trim();
		String lastName = et_lastName.getText().toString().trim();
		String badgeNo = et_badgeNo.getText().toString().trim();
		String gender = "";
		String dateOfBirth = et_dateOfBirth.getText().toString().trim();
		String contactNo = et_ContactNo.getText().toString().trim();
		String qualification = et_qualification.getText().toString().trim();
		String skills = et_skills.getText().toString().trim();
		String languages = et_languages.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String notes = et_notes.getText().toString().trim();
		String staffTypeText = "";
		// The spinner has no selection until loadCategory has given it an adapter, and in that
		// case the category counts as empty.
		String category = spinner_category.getSelectedItem() != null ? spinner_category.getSelectedItem().toString() : "";
		if (rbtn_male.isChecked()) {
			gender = rbtn_male.getText().toString().trim();
		}
		if (rbtn_female.isChecked()) {
			gender = rbtn_female.getText().toString().trim();
		}
		if (rbtn_active.isChecked()) {
			staffTypeText = rbtn_active.getText().toString().trim();
		} else if (rbtn_temporary.isChecked()) {
			staffTypeText = rbtn_temporary.getText().toString().trim();
		} else if (rbtn_retired.isChecked()) {
			staffTypeText = rbtn_retired.getText().toString().trim();
		}
		if (!firstName.isEmpty()
				&& !lastName.isEmpty()
				&& !badgeNo.isEmpty()
				&& !dateOfBirth.isEmpty()
				&& !contactNo.isEmpty()
				&& !qualification.isEmpty()
				&& !skills.isEmpty()
				&& !languages.isEmpty()
				&& !address.isEmpty()
				&& !notes.isEmpty()
				&& !staffTypeText.isEmpty()
				&& !category.isEmpty()
				&& !gender.isEmpty()) {

			// The server codes are 1 for Active, 2 for Temporary and 3 for Retired; a label
			// matching none of these words is sent unchanged.
			if (staffTypeText.equalsIgnoreCase("Active")) {
				staffTypeText = "1";
			}
			if (staffTypeText.equalsIgnoreCase("Temporary")) {
				staffTypeText = "2";
			}
			if (staffTypeText.equalsIgnoreCase("Retired")) {
				staffTypeText = "3";
			}

			// Map the selected category name back to its id
			for (Map.Entry<String, String> entry : categoryMap.entrySet()) {
				// The first entry in HashMap iteration order with the selected name wins; if no
				// entry matches, the name itself is sent as the category.
				if (entry.getValue().equals(category)) {
					category = entry.getKey();
					break;
				}
			}

			// A new dialog replaces the reference for the update; updateDetails and its callback
			// close this one.
			mProgressDialog = ProgressDialog.show(mContext, "Society360", "Loading, Please wait...", true);
			updateDetails(firstName, lastName, badgeNo, dateOfBirth, contactNo,
					qualification, skills, languages, address, notes, staffTypeText, category, gender);

		} else {
			Toast.makeText(mActivity, "Please fill all available field(s).", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts the edited values together with the identifying fields from staffModel, and shows the
	 * server's reply in an alert.
	 */
	public void updateDetails(String firstName, String lastName, String badgeNo, String dateOfBirth, String contactNo,
							  String qualification, String skills, String languages, String address, String notes,
							  String staffTypeText, String category, String gender) {
		String url = "";
		StringEntity entity = null;

		try {
			url = Society360AdminDataStore.URL + "HelpersMngt_UpdateStaffDetails";
			// If the details never loaded, staffModel is null and the first value call throws; the
			// catch then closes the dialog with a message and nothing is sent.
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("StaffId").value(staffModel.getStaffId())
					.key("FirstName").value(firstName)
					.key("LastName").value(lastName)
					.key("BadgeNo").value(badgeNo)
					.key("Gender").value(gender)
					.key("DateOfBirth").value(dateOfBirth)
					.key("ContactNo").value(contactNo)
					.key("Qualification").value(qualification)
					.key("Skills").value(skills)
					.key("Languages").value(languages)
					.key("Address").value(address)
					.key("RFIDNo").value(String.valueOf(staffModel.getRefIdNo()))
					.key("Notes").value(notes)
					.key("CreatedBy").value(staffModel.getCreatedBy())
					.key("SocietyID").value(staffModel.getSocietyId())
					.key("Category").value(category)
					.key("StaffType").value(staffTypeText)
					.key("StaffImage").value("")
					.endObject();
			entity = new StringEntity(jsonStringer.toString());
			Log.e("Service parameter: ", "updateDetails: " + jsonStringer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog(mProgressDialog, true, "Something went wrong");
			return;
		}

		List<NameValuePair> headerParams = new ArrayList<>();
		headerParams.add(new BasicNameValuePair("Accept", "application/json"));
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

		FeedParams.FeedParamBuilder feedParamBuilder =
				new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResponse = (FeedResponse) response;
						Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
						if (feedResponse.hasSucceeded()) {
							if (feedResponse.getResonseString() != null) {
								if (!feedResponse.getResonseString().equals("[]")) {
									try {
										String responseString = feedResponse.getResonseString();
										String removedBackSlash = responseString.replaceAll("\\\\", "");
										// This uses the same unwrapping as the details response:
										// remove every backslash, then drop two characters from
										// each end before parsing.
										String removedQuotes = removedBackSlash.substring(2, removedBackSlash.length() - 2);
										Log.e("UPDATE profile ", "onDataProcessed: " + removedQuotes.toString());
										JSONArray jsonArray = new JSONArray(removedQuotes);
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										// The server's result message is read from the "Column1"
										// field of the first record; it is "" if that field is
										// missing.
										String msg = getDataFromJsonObj(jsonObject, "Column1");
										closeProgressDialog(mProgressDialog, false, null);
										shoewAlertDialog(msg);
										// After one successful update, the button no longer reacts
										// to taps.
										btn_update.setClickable(false);
									} catch (Exception ex) {
										closeProgressDialog(mProgressDialog, true, "Something went wrong");
										Log.e("Error", ex.getMessage());
										ex.printStackTrace();
									}
								} else {
									closeProgressDialog(mProgressDialog, true, "No data available");
								}
							} else {
								closeProgressDialog(mProgressDialog, true, "No data available");
							}

						} else {
							closeProgressDialog(mProgressDialog, true, "Something went wrong");
						}

					}

				}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerParams);
		FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
	}

	/**
	 * Shows a single-button alert titled "Society360" whose Ok button only closes it.
	 */
	public void shoewAlertDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setTitle("Society360");
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Posts {"SocietyID": id} and fills categoryMap with one entry per record, using its "Id" as
	 * the key and its "Name" as the value, then loads the spinner.
	 */
	public void getCategory(String id) {
		String url = "";
		// Clearing first means a repeated call does not keep entries from an earlier society.
		if (!categoryMap.isEmpty()) {
			categoryMap.clear();
		}
		StringEntity entity = null;

		try {
			url = Society360AdminDataStore.URL + "HelpersMngt_EditStaffBindDdl";
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("SocietyID").value(id)
					.endObject();
			entity = new StringEntity(jsonStringer.toString());
			// The log tag says updateDetails, but this body is the category request.
			Log.e("Service parameter: ", "updateDetails: " + jsonStringer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> headerParams = new ArrayList<>();
		headerParams.add(new BasicNameValuePair("Accept", "application/json"));
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

		FeedParams.FeedParamBuilder feedParamBuilder =
				new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
					@Override
					public void onDataProcessed(Response response) {
						FeedResponse feedResponse = (FeedResponse) response;
						Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
						if (feedResponse.hasSucceeded()) {
							if (feedResponse.getResonseString() != null) {
								if (!feedResponse.getResonseString().equals("[]")) {
									try {
										String responseString = feedResponse.getResonseString();
										String removedBackSlash = responseString.replaceAll("\\\\", "");
										String removedQuotes = removedBackSlash.substring(2, removedBackSlash.length() - 2);
										Log.e("CATEGORY DATA", "onDataProcessed: " + removedQuotes.toString());
										JSONArray jsonArray = new JSONArray(removedQuotes);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray.getJSONObject(i);
											String key = getDataFromJsonObj(jsonObject, "Id");
											String value = getDataFromJsonObj(jsonObject, "Name");
											// A repeated Id overwrites the earlier name, and a
											// record without an Id is stored under the key "".
											categoryMap.put(key, value);
										}
										// If this reply arrives before the details, the shared
										// progress dialog closes here even though the form is
										// still empty.
										closeProgressDialog(mProgressDialog, false, null);
										loadCategory(categoryMap);
									} catch (Exception ex) {
										closeProgressDialog(mProgressDialog, true, "Something went wrong");
										Log.e("Error", ex.getMessage());
										ex.printStackTrace();
									}
								} else {
									closeProgressDialog(mProgressDialog, true, "No data available");
								}
							} else {
								closeProgressDialog(mProgressDialog, true, "No data available");
							}

						} else {
							closeProgressDialog(mProgressDialog, true, "Something went wrong");
						}

					}

				}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerParams);
		FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
	}

	/**
	 * Rebuilds the spinner from the map's names and, once staffModel exists, selects the name for
	 * its StaffCategoryID.
	 */
	public void loadCategory(HashMap<String, String> hashMap) {
		List<String> list = new ArrayList<String>();
		// The names appear in HashMap iteration order, not in server order.
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			list.add(entry.getValue());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, list);
		spinner_category.setAdapter(dataAdapter);
		if (staffModel != null) {
			// If the category id is not in the map, get returns null and indexOf gives -1.
			spinner_category.setSelection(list.indexOf(hashMap.get(staffModel.getStaffCategoryId())));
		}
	}

	@Override
	protected void setActionBar() {

	}
}
