/*
 * Builds an emergency-evacuation SMS from an entered gathering place and posts it to the society's
 * broadcast web service, either at once or for a chosen date and time. The audience spinner picks
 * a fixed user-type id. Ids 7 and 8 fetch the society's blocks, id 9 fetches subgroups, and the
 * chosen block number or group id is stored in the shared field strBlockId. Pressing Send checks
 * the form and asks for confirmation, then calls callSendEmail, whose reply starts secondService
 * with the same request body. Each request goes through FeedManager with a callback, and the
 * single pdialog field is shown before a request and dismissed in its callback.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.BlockModel;
import biz.bramezo.newsocietyadmin.models.GroupModel;
import biz.bramezo.newsocietyadmin.models.SmsUserModels;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Handles its own clicks for the date field, the time field and the Send button through onClick.
 * The layout is inflated in onCreateView and wired up in initUIFirstTime, which reads mView.
 */
public class SMSEmerEvacFragment extends BaseFragment implements View.OnClickListener {

	View item;
	private Spinner spnTo, spnBlock, spnGroup;
	private Switch switchSMS;
	private EditText etTitle, etTimeLater, etDateLater;
	private LinearLayout llGroup, llBlock, llLater;
	private Button btnSend;
	private CheckBox chkInclMangr;
	private TextView tvError, tvSocName;
	private Calendar newCalendar;
	private DatePickerDialog datePickerDialog, datePickerDialog_One;
	private TimePickerDialog timePickerDialog, timePickerDialog_One, timePickerDialog_To;
	/**
	 * Taken once in initUIFirstTime from the current clock so that both picker dialogs open on
	 * that moment.
	 */
	private int mYear, mMonth, mDay, mHour, mMin;

	private ArrayAdapter<String> adapterSendTo, adapterBlock, adapterGroup;
	/**
	 * Fixed audience options, each pairing an id string from "1" to "9" with the label shown in
	 * the spinner. The id of the chosen entry is posted as UserType.
	 */
	private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
	private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
	private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
	/**
	 * Labels copied from memberList in the same order, so spinner position i shows memberList
	 * entry i.
	 */
	private ArrayList<String> SendTo = new ArrayList<String>();
	private ArrayList<String> GroupMem = new ArrayList<String>();
	private ArrayList<String> BlockMem = new ArrayList<String>();
	private String strSendTo, strBlockName, strGroupName;

	/**
	 * strBlockId holds either a block number or a subgroup id, whichever the audience needs, and
	 * is posted as UserBlockGroup; "0" means none was picked.
	 */
	private String strSId, strSendToId, strBlockId = "0";
	private String strIncludeManager;
	private String strSmsMessage;
	/**
	 * Scheduling values posted as SendDate, SendTime and SendMin. The hour and minute stay "0" and
	 * the date stays empty until the user picks them.
	 */
	private String strLaterHr = "0", strLaterMin = "0", strLaterDate = "";
	/**
	 * Posted as SendSMS in both requests, and nothing in this class changes it.
	 */
	private String strSms = "1";
	private String strGrpId = "0";
	private String strUserId;
	/**
	 * Shared by every request. Each path assigns a fresh dialog here before starting a request,
	 * and the callbacks dismiss whatever dialog is current.
	 */
	private ProgressDialog pdialog;
	private String strSocName;
	/**
	 * Posted as SendType. The Send handler sets it to "2" when sendLater is true and "1"
	 * otherwise, just before confirming, so that choice decides the value sent.
	 */
	private String SendType = "1";
	/**
	 * True while the switch is checked, which is also when the date and time row is visible.
	 */
	private Boolean sendLater = false;

	@Override
	protected void setActionBar() {

	}

	@Override
	public void optionMenuCreated(Menu menu) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null parent, so the root's XML layout parameters are not resolved
		// against a container; mView is the view that initUIFirstTime searches.
		mView = inflater.inflate(R.layout.sms_emergency, null);
		return mView;
	}

	@Override
	public void onResume() {
		// The title is refreshed on each resume by handing this fragment to the hosting activity,
		// which must be a MainActivity or the cast throws.
		super.onResume();
		((MainActivity) getContext()).changeTitle(this);
	}

	@Override
	protected void initUIFirstTime() {
		spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
		spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
		spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
		etTitle = (EditText) mView.findViewById(R.id.et_emergy);
		etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					hideKeyboard(v);

			}
		});
		switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);
		llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
		llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
		etDateLater = (EditText) mView.findViewById(R.id.atv_date);
		etTimeLater = (EditText) mView.findViewById(R.id.atv_time);
		btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
		chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);
		llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
		tvError = (TextView) mView.findViewById(R.id.meeting_error);
		tvSocName = (TextView) mView.findViewById(R.id.tvSocName);

		// Today's date and time seed both picker dialogs built at the end of this method.
		newCalendar = Calendar.getInstance();
		mYear = newCalendar.get(Calendar.YEAR);
		mMonth = newCalendar.get(Calendar.MONTH);
		mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
		mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
		mMin = newCalendar.get(Calendar.MINUTE);

		// The society id, the user id and the society name come from shared preferences. The ids
		// go into every request body, and the name is shown and appended to the message.
		DeviceResourceManager resourceManager = new DeviceResourceManager(mContext);
		strSId = resourceManager.getDataFromSharedPref("SocietyID", true);
		strUserId = resourceManager.getDataFromSharedPref("Ref_User_ID", true);
		strSocName = resourceManager.getDataFromSharedPref("SocietyName", true);
		tvSocName.setText(strSocName);
		// date and time are picked from dialogs, not typed
		etDateLater.setInputType(InputType.TYPE_NULL);
		etTimeLater.setInputType(InputType.TYPE_NULL);

		btnSend.setOnClickListener(this);
		etDateLater.setOnClickListener(this);
		etTimeLater.setOnClickListener(this);

		// Ids above 6 need a further choice of block or subgroup, which the selection listener
		// below handles.
		memberList.add(new SmsUserModels("1", "All Users"));
		memberList.add(new SmsUserModels("2", "Only users who live here"));
		memberList.add(new SmsUserModels("3", "Only Primary contacts"));
		memberList.add(new SmsUserModels("4", "All Owners"));
		memberList.add(new SmsUserModels("5", "All Tenants"));
		memberList.add(new SmsUserModels("6", "Association Committee"));
		memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
		memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
		memberList.add(new SmsUserModels("9", "All members of Subgroup"));

		for (int i = 0; i < memberList.size(); i++) {
			SendTo.add(memberList.get(i).getName());
		}

		adapterSendTo = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, SendTo);
		adapterSendTo.notifyDataSetChanged();
		spnTo.setAdapter(adapterSendTo);
		// Maps the selected label back to its id by comparing names with memberList, since the
		// label is all the listener reads; the labels differ, so one entry matches.
		spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				Log.v("Send To", (String) parent.getItemAtPosition(pos));
				strSendTo = parent.getItemAtPosition(pos).toString();

				for (int i = 0; i < memberList.size(); i++) {
					if (memberList.get(i).getName().equals(strSendTo)) {
						strSendToId = memberList.get(i).getId();

						Log.v("strSendToID", strSendToId);
						Log.v("strPackageName", strSendTo);

						// Clearing both ids on every new choice keeps a pick made under an earlier
						// audience from being posted with the new one. For example, switching from
						// a block audience to "All Owners" sends UserBlockGroup "0".
						strBlockId = "0";
						strGrpId = "0";

						// Ids 7 and 8 show the block row and reload blocks, and id 9 shows the
						// group row and reloads subgroups. Each first shows a non-cancellable
						// progress dialog, which the fetch callback dismisses.
						if (Integer.parseInt(strSendToId) > 6) {
							switch (Integer.parseInt(strSendToId)) {
							case 7:
								strSendToId = "7";
								llBlock.setVisibility(View.VISIBLE);
								llGroup.setVisibility(View.GONE);
								// Emptied before the fetch because getBlocks appends to this list;
								// without it, choosing 7 and then 8 would list every block twice.
								blockList.clear();
								pdialog = new ProgressDialog(mContext);
								pdialog.setMessage("Processing.");
								pdialog.setCancelable(false);
								pdialog.setCanceledOnTouchOutside(false);
								pdialog.show();
								getBlocks();
								break;
							case 8:
								strSendToId = "8";
								llBlock.setVisibility(View.VISIBLE);
								llGroup.setVisibility(View.GONE);
								blockList.clear();
								pdialog = new ProgressDialog(mContext);
								pdialog.setMessage("Processing.");
								pdialog.setCancelable(false);
								pdialog.setCanceledOnTouchOutside(false);
								pdialog.show();
								getBlocks();
								break;
							case 9:
								strSendToId = "9";
								llGroup.setVisibility(View.VISIBLE);
								llBlock.setVisibility(View.GONE);
								// Emptied for the same reason, since getGroups appends each
								// returned group.
								groupList.clear();
								pdialog = new ProgressDialog(mContext);
								pdialog.setMessage("Processing.");
								pdialog.setCancelable(false);
								pdialog.setCanceledOnTouchOutside(false);
								pdialog.show();
								getGroups();
								break;
							default:
								break;
							}
						} else {
							// Ids 1 to 6 need no further choice, so both extra rows are hidden.
							strSendToId = memberList.get(i).getId();
							llGroup.setVisibility(View.GONE);
							llBlock.setVisibility(View.GONE);
						}
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The switch starts off, so a fresh form sends at once unless the user turns it on.
		switchSMS.setChecked(false);
		SendType = "1";
		switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the switch shows the date and time fields. The SendType set here is
				// replaced in onClick, so only sendLater carries over to the request.
				if (isChecked) {
					SendType = "1";
					sendLater = true;
					llLater.setVisibility(View.VISIBLE);
				} else {
					SendType = "2";
					sendLater = false;
					llLater.setVisibility(View.GONE);
				}
			}
		});

		// The date is kept only as text in etDateLater, and onClick copies that text into
		// strLaterDate when Send is pressed.
		datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// DatePicker months are zero-based, hence the +1. Month index 2 and day 5 give
				// text beginning "3-5-", with no zero padding.
				etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);

			}
		}, mYear, mMonth, mDay);

		// Opens in 12-hour display mode, but the callback still receives hourOfDay from 0 to 23,
		// and that is the hour stored for sending.
		timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Minutes are not padded, so 9:05 shows as "9:5". The posted hour and minute come
				// from the separate strings, not from this text.
				etTimeLater.setText(hourOfDay + ":" + minute);
				strLaterHr = String.valueOf(hourOfDay);
				strLaterMin = String.valueOf(minute);
			}
		}, mHour, mMin, false);

	}

	/**
	 * No menu items are handled; every item falls through to default.
	 */
	@Override
	public void actionBarItemClickEvent(MenuItem menuItem) {
		switch (menuItem.getItemId()) {

		default:
			break;
		}
	}

	/**
	 * The date and time fields accept no typed input, so taps handled here are the only way to
	 * fill them. The Send case checks the form before any request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.atv_date:
			// Setting the minimum just under the current time keeps past days unselectable while
			// today stays selectable.
			datePickerDialog_One.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			datePickerDialog_One.show();
			break;

		case R.id.atv_time:
			timePickerDialog_One.show();
			break;

		case R.id.meeting_btnSend:
			// Both halves of this branch are the same except for strIncludeManager, which is "1"
			// when the manager box is checked and "0" otherwise.
			if (chkInclMangr.isChecked()) {
				strIncludeManager = "1";
				// A blank or whitespace-only place stops the send with an error dialog. Otherwise
				// the trimmed place is set into the fixed message together with the society name.
				if (!TextUtils.isEmpty(etTitle.getText().toString().trim())) {
					strSmsMessage = "Emergency Evacuation started. Please leave the building immediately and gather at "
							+ etTitle.getText().toString().trim() + "\n"
							+ "Send By - " + strSocName;
					// A scheduled send needs both the date text and the time text. Only then is
					// the date copied to strLaterDate and the confirmation shown.
					if (sendLater) {
						SendType = "2";
						if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim())
								&& !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
							strLaterDate = etDateLater.getText().toString().trim();
							AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
							alertDialog.setTitle("Proceed");
							alertDialog.setMessage("Do you want to send a SMS for Emergency Evacuation?");
							// Only the OK button of the confirmation starts the request; closing
							// the dialog any other way sends nothing.
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									pdialog = new ProgressDialog(mContext);
									pdialog.setMessage("Processing.");
									pdialog.setCancelable(false);
									pdialog.setCanceledOnTouchOutside(false);
									pdialog.show();
									callSendEmail();
								}
							});
							alertDialog.show();
						} else {
							// When either field is empty, the hour, minute and date are reset and
							// the time text is cleared, so a half-filled schedule is not kept; the
							// date text is left as picked.
							strLaterMin ="0";
							strLaterHr ="0";
							strLaterDate ="";
							etTimeLater.setText("");
							AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
							alertDialog.setTitle("Error: Fill Details");
							alertDialog.setMessage("Please fill date and time.");
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog.show();
						}
					}else{
						// An immediate send skips the date and time check and goes straight to
						// confirmation.
						SendType = "1";
						AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
						alertDialog.setTitle("Proceed");
						alertDialog.setMessage("Do you want to send a SMS for Emergency Evacuation?");
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								pdialog = new ProgressDialog(mContext);
								pdialog.setMessage("Processing.");
								pdialog.setCancelable(false);
								pdialog.setCanceledOnTouchOutside(false);
								pdialog.show();
								callSendEmail();
							}
						});
						alertDialog.show();
					}
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.setTitle("Error: Fill Details");
					alertDialog.setMessage("Please fill all the details.");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			} else {
				// Same flow as the branch above, with IncludeManager "0".
				strIncludeManager = "0";
				if (!TextUtils.isEmpty(etTitle.getText().toString().trim())) {
					strSmsMessage = "Emergency Evacuation started. Please leave the building immediately and gather at "
							+ etTitle.getText().toString().trim() + "\n"
							+ "Send By - " + strSocName;
					if (sendLater) {
						SendType = "2";
						if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim())
								&& !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
							strLaterDate = etDateLater.getText().toString().trim();
							AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
							alertDialog.setTitle("Proceed");
							alertDialog.setMessage("Do you want to send a SMS for Emergency Evacuation?");
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									pdialog = new ProgressDialog(mContext);
									pdialog.setMessage("Processing.");
									pdialog.setCancelable(false);
									pdialog.setCanceledOnTouchOutside(false);
									pdialog.show();
									callSendEmail();
								}
							});
							alertDialog.show();
						} else {
							strLaterMin ="0";
							strLaterHr ="0";
							strLaterDate ="";
							etTimeLater.setText("");
							AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
							alertDialog.setTitle("Error: Fill Details");
							alertDialog.setMessage("Please fill date and time.");
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog.show();
						}
					}else{
						SendType = "1";
						AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
						alertDialog.setTitle("Proceed");
						alertDialog.setMessage("Do you want to send a SMS for Emergency Evacuation?");
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								pdialog = new ProgressDialog(mContext);
								pdialog.setMessage("Processing.");
								pdialog.setCancelable(false);
								pdialog.setCanceledOnTouchOutside(false);
								pdialog.show();
								callSendEmail();
							}
						});
						alertDialog.show();
					}
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.setTitle("Error: Fill Details");
					alertDialog.setMessage("Please fill all the details.");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the society id to the BrodcastBindBlocks endpoint as a JSON object. On success it
	 * appends one BlockModel per returned element to blockList, then loadBlock fills the spinner.
	 * Each failure path dismisses the progress dialog shown by the audience listener and shows a
	 * toast.
	 */
	private void getBlocks() {

		String WebUrl = Society360AdminDataStore.URL + "BrodcastBindBlocks";
		List<BasicNameValuePair> headerList = new ArrayList<BasicNameValuePair>();
		headerList.add(new BasicNameValuePair("Accept", "application/json"));
		headerList.add(new BasicNameValuePair("Content-type", "application/json"));
		StringEntity requestEntity = null;
		try {
			// For a stored id of 12 this builds the body {"SocietyId":"12"}, and the Content-type
			// header marks it as JSON.
			JSONStringer js = new JSONStringer().object().key("SocietyId").value(strSId)
					.endObject();
			requestEntity = new StringEntity(js.toString());
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		StringEntity httpenity = null;
		try {
			httpenity = new StringEntity("");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The callback runs when FeedManager finishes the request; setActivityTaskId tags the
		// request with this fragment's hash code.
		FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(WebUrl, new FeedManager.OnDataProcessed() {

			@Override
			public void onDataProcessed(Response response) {
				FeedResponse feedResponse = (FeedResponse) response;
				Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
				if (feedResponse.hasSucceeded()) {

					if (feedResponse.getResonseString() != null) {
						try {
							// the server wraps the escaped JSON array in two extra characters on each side
							String strResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
							// A stripped response of two characters or fewer is treated as an
							// empty array, so blockList stays empty and loadBlock shows an empty
							// spinner. For a 10-character string, substring(2, 8) keeps the middle
							// 6 characters.
							strResponse = strResponse.length() > 2 ? strResponse.substring(2, strResponse.length() - 2) : "[]";
							JSONArray responseArr = new JSONArray(strResponse);

							for (int i = 0; i < responseArr.length(); i++) {
								BlockModel blockModel = new BlockModel();
								JSONObject jsonObj = responseArr.getJSONObject(i);
								// Either key may be missing, and a missing one leaves that
								// BlockModel property unset rather than failing the parse.
								if (jsonObj.has("BlockNo")) {
									blockModel.setBlockNo(jsonObj.getString("BlockNo"));
								}
								if (jsonObj.has("BlockName")) {
									blockModel.setBlockName(jsonObj.getString("BlockName"));
								}
								blockList.add(blockModel);
							}

							// Called only after every element is added, so the spinner is built
							// from the full list.
							loadBlock();

						} catch (JSONException e) {
							// A malformed array ends here. Blocks added before the failure stay in
							// blockList, but loadBlock is not called.
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							pdialog.dismiss();
							Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
						}

					} else {
						// A successful call with no body is reported as no data rather than as an
						// error.
						pdialog.dismiss();
						Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
					}
				} else {
					pdialog.dismiss();
					Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);

		// executeRequest sends these parameters with the JSON body, and the outcome is delivered
		// to the callback above.
		FeedParams feedParams = feedParamBuilder.build();
		FeedManager.getInstance().executeRequest(feedParams, requestEntity);
	}

	/**
	 * Dismisses the dialog from the fetch, then rebuilds the block spinner from blockList names in
	 * order. It also installs a listener that maps the chosen name back to its block number.
	 */
	private void loadBlock() {
		pdialog.dismiss();
		BlockMem = new ArrayList<String>();
		for (int i = 0; i < blockList.size(); i++) {
			Log.v("Group", blockList.get(i).getBlockName().toString());
			BlockMem.add(blockList.get(i).getBlockName());
		}
		adapterBlock = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, BlockMem);
		adapterBlock.notifyDataSetChanged();
		spnBlock.setAdapter(adapterBlock);
		spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				Log.v("package item", (String) parent.getItemAtPosition(pos));
				strBlockName = parent.getItemAtPosition(pos).toString();

				// The name lookup does not stop at the first match, so if two blocks share a name,
				// the later block's number wins.
				for (int i = 0; i < blockList.size(); i++) {
					if (blockList.get(i).getBlockName().equals(strBlockName)) {
						strBlockId = blockList.get(i).getBlockNo();
						Log.v("strBlockId", strBlockId);
						Log.v("strBlockName", strBlockName);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Fetches this user's subgroups for the society from BrodcastAllMemSubGroup and appends them
	 * to groupList, then loadGroup fills the group spinner. An empty response hides both extra
	 * rows instead of showing an empty spinner.
	 */
	private void getGroups() {

		String WebUrl = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
		List<BasicNameValuePair> headerList = new ArrayList<BasicNameValuePair>();
		headerList.add(new BasicNameValuePair("Accept", "application/json"));
		headerList.add(new BasicNameValuePair("Content-type", "application/json"));
		StringEntity requestEntity = null;
		try {
			// The body carries both ids, for example {"SocietyUserID":"5","SocietyId":"12"}.
			JSONStringer js = new JSONStringer().object().key("SocietyUserID").value(strUserId).key("SocietyId").value(strSId)
					.endObject();
			requestEntity = new StringEntity(js.toString());
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		StringEntity httpenity = null;
		try {
			httpenity = new StringEntity("");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(WebUrl, new FeedManager.OnDataProcessed() {

			@Override
			public void onDataProcessed(Response response) {
				FeedResponse feedResponse = (FeedResponse) response;
				Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
				if (feedResponse.hasSucceeded()) {

					if (feedResponse.getResonseString() != null) {

						try {
							String strResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
							// Unlike getBlocks, a stripped response of two characters or fewer is
							// not parsed at all.
							if (strResponse.length() > 2 && strResponse != null) {
								Log.v("response", strResponse);

								// Two characters are cut from each end as in getBlocks, so a
								// 10-character string keeps substring(2, 8).
								strResponse = strResponse.substring(2, strResponse.length() - 2);
								JSONArray responseArr = new JSONArray(strResponse);

								for (int i = 0; i < responseArr.length(); i++) {
									GroupModel blockModel = new GroupModel();
									JSONObject jsonObj = responseArr.getJSONObject(i);
									if (jsonObj.has("Ref_Group_ID")) {
										blockModel.setGroupId(jsonObj.getString("Ref_Group_ID"));
									}
									if (jsonObj.has("GroupName")) {
										blockModel.setGroupName(jsonObj.getString("GroupName"));
									}
									groupList.add(blockModel);
								}
								loadGroup();
							} else {
								// With no groups the group row is hidden as well, so strBlockId
								// stays at the "0" set by the audience listener.
								pdialog.dismiss();
								llBlock.setVisibility(View.GONE);
								llGroup.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							pdialog.dismiss();
							Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
						}

					} else {
						pdialog.dismiss();
						Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
					}
				} else {
					pdialog.dismiss();
					Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);

		FeedParams feedParams = feedParamBuilder.build();
		FeedManager.getInstance().executeRequest(feedParams, requestEntity);
	}

	/**
	 * Mirrors loadBlock for subgroups: it dismisses the dialog, lists group names in groupList
	 * order and maps the chosen name back to its id.
	 */
	private void loadGroup() {
		pdialog.dismiss();
		GroupMem = new ArrayList<String>();
		for (int i = 0; i < groupList.size(); i++) {
			Log.v("Group", groupList.get(i).getGroupName().toString());
			GroupMem.add(groupList.get(i).getGroupName());
		}
		adapterGroup = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, GroupMem);
		adapterGroup.notifyDataSetChanged();
		spnGroup.setAdapter(adapterGroup);
		spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				Log.v("package item", (String) parent.getItemAtPosition(pos));
				strGroupName = parent.getItemAtPosition(pos).toString();

				for (int i = 0; i < groupList.size(); i++) {
					if (groupList.get(i).getGroupName().equals(strGroupName)) {
						// The group id goes into strBlockId, the field posted as UserBlockGroup,
						// so block and subgroup audiences share one request field. As with blocks,
						// the last group with a matching name wins.
						strBlockId = groupList.get(i).getGroupId();
						Log.v("strGrpId", strGrpId);
						Log.v("strGroupName", strGroupName);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Posts the full broadcast request to BrodcastSendEmail. On a reply that parses, it dismisses
	 * the progress dialog and hands off to secondService, which posts the same body to a second
	 * endpoint and shows the server's message. Failures write "Something went wrong." to tvError
	 * instead of showing a toast.
	 */
	private void callSendEmail() {
		String WebUrl = Society360AdminDataStore.URL + "BrodcastSendEmail";
		List<BasicNameValuePair> headerList = new ArrayList<BasicNameValuePair>();
		headerList.add(new BasicNameValuePair("Accept", "application/json"));
		headerList.add(new BasicNameValuePair("Content-type", "application/json"));
		StringEntity requestEntity = null;

		try {
			// Every value is a string. EmailSMSType and FromType are fixed, and ReplyTo, CC,
			// Subject and SMSTemplateId are empty. The message text is sent both as MsgSMSBody and
			// as Remark. With nothing scheduled, SendDate is "" and SendTime and SendMin are "0".
			JSONStringer js = new JSONStringer().object().key("UserType").value(strSendToId)
					.key("IncludeManager").value(strIncludeManager)
					.key("UserBlockGroup").value(strBlockId).key("EmailSMSType").value("3").key("ReplyTo").value("")
					.key("CC").value("").key("Subject").value("").key("SMSTemplateId").value("")
					.key("MsgSMSBody").value(strSmsMessage).key("SendType").value(SendType).key("SendDate").value(strLaterDate).key("SendTime")
					.value(strLaterHr).key("SendMin").value(strLaterMin).key("SendSMS").value(strSms).key("Remark").value(strSmsMessage)
					.key("CreateBy").value(strUserId).key("SocietyId").value(strSId).key("FromType").value("1")
					.endObject();
			requestEntity = new StringEntity(js.toString());
			Log.e("Send EMail", js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity httpenity = null;
		try {
			httpenity = new StringEntity("");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(WebUrl, new FeedManager.OnDataProcessed() {

			@Override
			public void onDataProcessed(Response response) {
				FeedResponse feedResponse = (FeedResponse) response;
				Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
				Log.v("response", String.valueOf(feedResponse.getResonseString()));
				if (feedResponse.hasSucceeded()) {

					if (feedResponse.getResonseString() != null) {

						try {
							String strResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
							if (strResponse.length() > 2 && strResponse != null) {
								Log.v("response", strResponse);
								strResponse = strResponse.substring(2, strResponse.length() - 2);

								JSONArray responseArr = new JSONArray(strResponse);
								// Each element carrying Column1 dismisses the dialog and starts
								// secondService with that value, so a reply with two such elements
								// starts two follow-up requests.
								for (int i = 0; i < responseArr.length(); i++) {
									JSONObject jsonObj = responseArr.getJSONObject(i);
									if (jsonObj.has("Column1")) {
										String SMSmsgID = jsonObj.getString("Column1");
										pdialog.dismiss();
										secondService(SMSmsgID);
									}
								}
								// A dialog still showing after the loop means no element had
								// Column1, and secondService is then started with an empty value.
								// So the second request is made whenever the reply parses.
								if (pdialog.isShowing()) {
									pdialog.dismiss();
									secondService("");
								}
							} else {
								// A stripped reply of two characters or fewer also leads to the
								// second request.
								pdialog.dismiss();
								secondService("");
							}
						} catch (JSONException e) {
							// A parse failure stops the flow here, and secondService is not
							// called.
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							pdialog.dismiss();
							tvError.setText("Something went wrong.");
						}
					} else {
						pdialog.dismiss();
						tvError.setText("Something went wrong.");
					}
				} else {
					pdialog.dismiss();
					tvError.setText("Something went wrong.");
				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);

		FeedParams feedParams = feedParamBuilder.build();
		FeedManager.getInstance().executeRequest(feedParams, requestEntity);

	}

	/**
	 * Posts a body built exactly as in callSendEmail, from the same fields, to BrodcastSendEmail1,
	 * and shows each Message the server returns in a Status dialog. It is started only from
	 * callSendEmail's callback, after the progress dialog has been dismissed.
	 */
	private void secondService(String s) {
		String WebUrl = Society360AdminDataStore.URL + "BrodcastSendEmail1";
		List<BasicNameValuePair> headerList = new ArrayList<BasicNameValuePair>();
		headerList.add(new BasicNameValuePair("Accept", "application/json"));
		headerList.add(new BasicNameValuePair("Content-type", "application/json"));
		StringEntity requestEntity = null;

		try {
			JSONStringer js = new JSONStringer().object().key("UserType").value(strSendToId)
					.key("IncludeManager").value(strIncludeManager)
					.key("UserBlockGroup").value(strBlockId).key("EmailSMSType").value("3").key("ReplyTo").value("")
					.key("CC").value("").key("Subject").value("").key("SMSTemplateId").value("")
					.key("MsgSMSBody").value(strSmsMessage).key("SendType").value(SendType).key("SendDate").value(strLaterDate).key("SendTime")
					.value(strLaterHr).key("SendMin").value(strLaterMin).key("SendSMS").value(strSms).key("Remark").value(strSmsMessage)
					.key("CreateBy").value(strUserId).key("SocietyId").value(strSId).key("FromType").value("1")
					.endObject();
			requestEntity = new StringEntity(js.toString());
			Log.e("Send EMail", js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity httpenity = null;
		try {
			httpenity = new StringEntity("");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(WebUrl, new FeedManager.OnDataProcessed() {

			@Override
			public void onDataProcessed(Response response) {
				FeedResponse feedResponse = (FeedResponse) response;
				Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
				Log.v("response", String.valueOf(feedResponse.getResonseString()));
				if (feedResponse.hasSucceeded()) {

					if (feedResponse.getResonseString() != null) {

						try {
							String strResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
							Log.v("response", strResponse);
							// As in getBlocks, a stripped reply of two characters or fewer becomes
							// an empty array, so no status dialog appears.
							strResponse = strResponse.length() > 2 ? strResponse.substring(2, strResponse.length() - 2) : "[]";

							JSONArray responseArr = new JSONArray(strResponse);
							for (int i = 0; i < responseArr.length(); i++) {
								JSONObject jsonObj = responseArr.getJSONObject(i);
								// One dialog is shown for each element with a Message, so several
								// messages open several stacked dialogs.
								if (jsonObj.has("Message")) {
									String Message = jsonObj.getString("Message");
									AlertDialog alertDialog = new AlertDialog.Builder(mContext)
											.create();
									alertDialog.setTitle("Status");
									alertDialog.setMessage(Message);
									alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Confirming a status dialog clears the place field
													// and the stored message, so the next Send must
													// build the message again from new input.
													etTitle.setText("");
													strSmsMessage = "";
												}
											});
									alertDialog.show();
								}
							}

						} catch (JSONException e) {
							// The progress dialog is already dismissed by this point, so only the
							// error text is set.
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							tvError.setText("Something went wrong.");
						}

					} else {
						pdialog.dismiss();
						tvError.setText("Something went wrong.");
					}
				} else {
					pdialog.dismiss();
					tvError.setText("Something went wrong.");
				}
			}
		}).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);

		FeedParams feedParams = feedParamBuilder.build();
		FeedManager.getInstance().executeRequest(feedParams, requestEntity);

	}
}
