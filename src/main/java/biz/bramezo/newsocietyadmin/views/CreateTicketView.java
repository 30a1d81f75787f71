/*
 * Builds and drives a helpdesk ticket form: it inflates the layout, reads the society id, user id
 * and login type from shared preferences, and starts two POST requests that fill the category and
 * flat spinners. Picking a category sends a third request for its sub-categories, which shows or
 * hides the sub-category rows. Submit checks the form, asks for confirmation, posts the ticket
 * and, when the reply carries a Column1 value, posts the issue text as a note under that id. A
 * separate path keeps a file stream from a chooser dialog and, after an upload reports 200, calls
 * a status service. The selection strings, the parsed lists and the single pdialog field are
 * shared by all these callbacks.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.listener.FileSelectedListener;
import biz.bramezo.newsocietyadmin.listener.FileUploadFinishedListener;
import biz.bramezo.newsocietyadmin.listener.OnServiceFinishedListener;
import biz.bramezo.newsocietyadmin.models.FlatModel;
import biz.bramezo.newsocietyadmin.models.HelpdeskCategory;
import biz.bramezo.newsocietyadmin.models.SubCategoryModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileChooserDialog;
import biz.bramezo.newsocietyadmin.utils.HttpFileUpload;
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Class to handle the helpdesk ticket raise
 */

public class CreateTicketView extends BaseView implements FileSelectedListener, OnServiceFinishedListener, FileUploadFinishedListener {

    /**
     * Log tag for the issue-type listener and the service-result handler; other log calls use
     * literal tags.
     */
    private static String TAG = "CreateTicketTag";

    /**
     * Each spinner gets its adapter only after its list request returns, so until then it is empty
     * and its selection fields stay null.
     */
    private Spinner spnTicketCat, spnTicketSubCat, spnFlat;
    private Button btnSend, btnUpload;

    private CheckBox chkUrgent;
    private TextView tvError;
    private EditText etIssueDetails;
    /**
     * Shown by loadSubCat, and hidden when a category, flat or sub-category reply is too short to
     * hold data.
     */
    private TableRow trSub, trSubSpn;
    private RadioGroup rgIssueType;
    private RadioButton rbtnIndividual, rbtnCommon;

    /**
     * Selections shared by the spinner listeners, onClick and callTicket. strIssueType starts at
     * "2", the value the radio listener gives the common option, so a form sent without touching
     * the radios sends 2. strSubCat "" means no sub-category, and callTicket then sends "0" in its
     * place.
     */
    private String strCat, strCatId, strSubCat, strUrgent, strIssueText, strFlat, strIssueType = "2",
            strDate, strSId, strLoginType, strUserId, strSubCatName;

    /**
     * Rebuilt as new adapters each time their load method runs, not updated in place.
     */
    private ArrayAdapter<String> adapterTicketCat, adapterTicketSubCat, adapterFlat;

    private ProgressDialog pdialog;

    /**
     * Parsed server rows. catList and flatList are only appended to, so a second load would add
     * every row again. subCatList is cleared on each sub-category reply.
     */
    private ArrayList<HelpdeskCategory> catList = new ArrayList<>();
    private ArrayList<SubCategoryModel> subCatList = new ArrayList<>();
    private ArrayList<FlatModel> flatList = new ArrayList<>();

    /**
     * Display names fed to the adapters, in the same order as the matching model list, so a
     * spinner position and a list index point at the same row.
     */
    private ArrayList<String> SendTo = new ArrayList<>(), GroupMem = new ArrayList<>(),
            BlockMem = new ArrayList<>();

    /**
     * File name handed to HttpFileUpload; nothing in this class assigns it after its empty start
     * value.
     */
    private String IMAGE_NAME_PAN = "", IMAGE_SAVE_DIRECTORY = "imageDir";
    /**
     * Last stream from the file chooser; onFileSelected closes the previous one before replacing
     * it, so at most one is kept open here.
     */
    FileInputStream panStream;
    private boolean isPanSelected = false;

    private static final int SELECT_FILE = 1;
    /**
     * Request code sent with getFileStatus and matched in onServiceExecutionFinished to tell its
     * reply apart.
     */
    private static final int REQUEST_FILE_STATUS = 10;
    private static final int REQUEST_CAMERA = 0;

    /**
     * Needed for the support fragment manager in showFileChooser, for the upload dialog builder
     * and for the upload task; mContext from the base class is used everywhere else.
     */
    private FragmentActivity mActivity;

    public CreateTicketView(Context context, FragmentActivity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public View getNewView(int Rid, ViewGroup parent) {
        // attachToRoot is false, so the caller decides where the returned view is added.
        View rootView = mInflater.inflate(Rid, parent, false);

        spnTicketCat = (Spinner) rootView.findViewById(R.id.ticket_spnCat);
        spnTicketSubCat = (Spinner) rootView.findViewById(R.id.ticket_spnSubCat);
        spnFlat = (Spinner) rootView.findViewById(R.id.ticket_spnFlat);
        rgIssueType = (RadioGroup) rootView.findViewById(R.id.rg_ticketIssueType);
        rbtnIndividual = (RadioButton) rootView.findViewById(R.id.rbtn_Individual);
        rbtnCommon = (RadioButton) rootView.findViewById(R.id.rbtn_common);
        etIssueDetails = (EditText) rootView.findViewById(R.id.ticket_issueDetails);
        chkUrgent = (CheckBox) rootView.findViewById(R.id.ticket_urgent);
        btnSend = (Button) rootView.findViewById(R.id.ticket_btnSubmit);
        btnUpload = (Button) rootView.findViewById(R.id.ticket_btnUpload);
        tvError = (TextView) rootView.findViewById(R.id.ticket_error);
        trSub = (TableRow) rootView.findViewById(R.id.trSub);
        trSubSpn = (TableRow) rootView.findViewById(R.id.trSubSpn);

        // The ids read here go into every request body below; getNewView must run before any
        // request so these fields are set.
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        //Retrieve the value
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strLoginType = deviceResourceManager.getDataFromSharedPref("LoginType", true);

        // Both buttons go to this class's onClick, which tells them apart by view id.
        btnSend.setOnClickListener(this);
        btnUpload.setOnClickListener(this);

        // Shown before the list requests and not cancelable, so the form stays blocked until a
        // load method or a failure branch dismisses it. Whichever of the category and flat replies
        // arrives first dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        // The two requests are independent and their replies may come back in either order; each
        // one fills only its own spinner.
        getCategory();
        getFlat();
        // Empty until a sub-category is picked, so a ticket with no sub-category sends "0".
        strSubCat = "";

        rgIssueType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Rows: checking Individual sets "1", checking Common sets "2", and any other id,
                // such as the -1 a cleared group reports, falls back to "2". The setChecked calls
                // keep the two buttons mutually exclusive.
                switch(checkedId){
                    case R.id.rbtn_Individual:
                        strIssueType = "1";
                        rbtnCommon.setChecked(false);
                        rbtnIndividual.setChecked(true);
                        Log.e(TAG, "onCheckedChanged: issue type changed" );
                        break;
                    case R.id.rbtn_common:
                        strIssueType = "2";
                        rbtnIndividual.setChecked(false);
                        rbtnCommon.setChecked(true);
                        Log.e(TAG, "onCheckedChanged: issue type changed" );
                        break;
                    default:
                        strIssueType = "2";
                        Log.e(TAG, "onCheckedChanged: default option selected" );
                        break;

                }
            }
        });



        return rootView;
    }


    /**
     * Posts the society id, user id and login type to GetBindFlatNo, parses the reply into
     * flatList and hands off to loadFlat, which fills the flat spinner.
     */
    private void getFlat() {
        String url;
        url = Society360AdminDataStore.URL + "GetBindFlatNo";
        List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {

            // Body keys are sent as the server expects them, including the lower-case t in
            // Logintype; renaming one changes the request.
            JSONStringer Login = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .key("UserId").value(strUserId)
                    .key("Logintype").value(strLoginType)
                    .endObject();
            // If building the body throws, stringEntity stays null and the request below is still
            // sent with it.
            stringEntity = new StringEntity(Login.toString());
            Log.e("Loginentity", Login.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StringEntity stringEntity1 = new StringEntity("");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        FeedParams.PostParamBuilder param = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.e("Flat", feedResponse.toString());
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String forumMsg = feedResponse.getResonseString();
                            // Removes every backslash, so escaped quotes such as \" become plain "
                            // before the text is parsed as JSON.
                            forumMsg = forumMsg.replaceAll("\\\\", "");
                            Log.e("Flat", forumMsg);

                            //check if forumMsg is blank or not..set visibility as necessary
                            if (forumMsg.length() > 2 && forumMsg != null) {
                                //strip the first two and last two characters around the JSON array
                                forumMsg = forumMsg.substring(2, forumMsg.length() - 2);
                                // Only bodies longer than two characters reach this point. The
                                // substring drops two characters at each end: a 12-character body
                                // keeps indexes 2 to 9, eight characters, which must form a JSON
                                // array or the catch below runs.
                                JSONArray jsonArray = new JSONArray(forumMsg);
                                Log.e("Category", forumMsg);

                                // One FlatModel per element; a key missing from an element leaves
                                // that field at the model's default.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FlatModel bean = new FlatModel();
                                    JSONObject finalobj = jsonArray.getJSONObject(i);
                                    if (finalobj.has("AssignFlats")) {
                                        bean.setAssignFlats(finalobj.getString("AssignFlats"));
                                    }
                                    if (finalobj.has("FlatDetailsId")) {
                                        bean.setFlatDetailsId(finalobj.getString("FlatDetailsId"));
                                    }
                                    if (finalobj.has("Ref_AddBlock_ID")) {
                                        bean.setRef_AddBlock_ID(finalobj.getString("Ref_AddBlock_ID"));
                                    }
                                    if (finalobj.has("CreatedDate")) {
                                        bean.setCreatedDate(finalobj.getString("CreatedDate"));
                                    }
                                    flatList.add(bean);

                                }
                                // Runs only after every row parsed; an exception partway leaves
                                // the rows already added in flatList.
                                loadFlat();
                            } else {
                                //handle when no data is returned
                                pdialog.dismiss();
                                // A short flat reply hides the sub-category rows, even though they
                                // belong to the category path.
                                trSub.setVisibility(View.GONE);
                                trSubSpn.setVisibility(View.GONE);
                            }
                        } catch (JSONException exception) {
                            // Parse failures dismiss the dialog and show a toast; the flat spinner
                            // stays empty, so validation in onClick will fail on strFlat.
                            Log.e("Error",  exception.getMessage());
                            exception.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();

                        }
                    } else
                    {
                        // Success status but no body is reported as no data, separately from a
                        // failed status below.
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();

                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }


            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams);
        FeedParams postFeedParams = param.build();

        // The request runs asynchronously; onDataProcessed above receives the reply later.
        FeedManager.getInstance().executeRequest(postFeedParams, stringEntity);

    }

    /**
     * Turns flatList into spinner entries and installs the listener that maps a picked name back
     * to its FlatDetailsId.
     */
    private void loadFlat() {
        pdialog.dismiss();
        // A fresh list each call, so an earlier adapter keeps its own data.
        GroupMem = new ArrayList<String>();

        for (int i = 0; i < flatList.size(); i++) {
            Log.v("Flat", flatList.get(i).getAssignFlats().toString());
            GroupMem.add(flatList.get(i).getAssignFlats());
        }
        // Notifying before setAdapter has no visible effect; setAdapter itself makes the spinner
        // read the list.
        adapterFlat = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterFlat.notifyDataSetChanged();

        spnFlat.setAdapter(adapterFlat);

        // A Spinner with items also reports its first item once laid out, so strFlat gets the
        // first flat's id without user action. The loop has no break, so if two flats share a name
        // the last one's id wins.
        spnFlat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.v("package item", parent.getItemAtPosition(position) + "");
                String strFlatName = parent.getItemAtPosition(position) + "";
                for (int i = 0; i < flatList.size(); i++) {
                    if (flatList.get(i).getAssignFlats().equals(strFlatName)) {
                        strFlat = flatList.get(i).getFlatDetailsId();
                        Log.v("strFlat", strFlat);
                        Log.v("strFlatName", strFlatName);
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {


            }

        });


    }

    /**
     * Posts only the society id to GetBindCategory, fills catList and hands off to loadBlock for
     * the category spinner.
     */
    private void getCategory() {
        String url;
        url = Society360AdminDataStore.URL + "GetBindCategory";
        List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {

            JSONStringer Login = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)

                    .endObject();
            stringEntity = new StringEntity(Login.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StringEntity stringEntity1 = new StringEntity("");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        FeedParams.PostParamBuilder param = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.e("Category", feedResponse.toString());
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String forumMsg = feedResponse.getResonseString();
                            // Same cleanup as the flat reply: all backslashes removed before the
                            // length check and the two-character trim.
                            forumMsg = forumMsg.replaceAll("\\\\", "");

                            //check if forumMsg is blank or not..set visibility as necessary
                            if (forumMsg.length() > 2 && forumMsg != null) {
                                //strip the first two and last two characters around the JSON array
                                forumMsg = forumMsg.substring(2, forumMsg.length() - 2);
                                // A 10-character body keeps indexes 2 to 7; the rest must parse as
                                // a JSON array or the catch handles it.
                                JSONArray jsonArray = new JSONArray(forumMsg);
                                Log.e("Category", forumMsg);

                                // One HelpdeskCategory per element; missing keys leave that field
                                // unset.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HelpdeskCategory bean = new HelpdeskCategory();
                                    JSONObject finalobj = jsonArray.getJSONObject(i);
                                    if (finalobj.has("HelpDeskCatId")) {
                                        bean.setHelpDeskCatId(finalobj.getString("HelpDeskCatId"));
                                    }
                                    if (finalobj.has("Category")) {
                                        bean.setCategory(finalobj.getString("Category"));
                                    }
                                    if (finalobj.has("SocietyId")) {
                                        bean.setSocietyId(finalobj.getString("SocietyId"));
                                    }
                                    catList.add(bean);

                                }
                                // Despite its name, loadBlock fills the category spinner from
                                // catList.
                                loadBlock();
                            } else {
                                //handle when no data is returned
                                pdialog.dismiss();
                                // No categories means no sub-categories either, so both
                                // sub-category rows are hidden.
                                trSub.setVisibility(View.GONE);
                                trSubSpn.setVisibility(View.GONE);
                            }
                        } catch (JSONException exception) {
                            Log.e("Error",  exception.getMessage());
                            exception.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }


            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams);
        FeedParams postFeedParams = param.build();

        FeedManager.getInstance().executeRequest(postFeedParams, stringEntity);

    }

    /**
     * Fills the category spinner from catList and wires selection to the sub-category request.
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

        // Each selection, including the first one the spinner reports on layout, looks up the id
        // by name and starts a sub-category request. A name shared by several categories starts
        // one request per match, and the last match's id stays in strCatId.
        spnTicketCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.v("package item", parent.getItemAtPosition(position) + "");
                strCat = parent.getItemAtPosition(position) + "";
                for (int i = 0; i < catList.size(); i++) {
                    if (catList.get(i).getCategory().equals(strCat)) {
                        strCatId = catList.get(i).getHelpDeskCatId();
                        Log.v("strBlockId", strCatId);
                        Log.v("strCat", strCat);
                        getSubcategory(strCatId);
                        // No dialog was shown for the sub-category request, so this only closes
                        // one still open from the initial load.
                        pdialog.dismiss();
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }

    /**
     * Posts the society id and the chosen category id to HelpGetSubCategory; the reply refills
     * subCatList and either shows the sub-category spinner or hides it.
     */
    private void getSubcategory(String strCatId) {
        String url;
        url = Society360AdminDataStore.URL + "HelpGetSubCategory";
        List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {

            // The parameter shadows the field of the same name, but both hold the id just looked
            // up in loadBlock.
            JSONStringer Login = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .key("CategoryId").value(strCatId)

                    .endObject();
            stringEntity = new StringEntity(Login.toString());
            Log.e("Loginentity", Login.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StringEntity stringEntity1 = new StringEntity("");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        FeedParams.PostParamBuilder param = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.wtf("result",feedResponse.getResonseString());
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String forumMsg = feedResponse.getResonseString();
                            // Clearing here, before the length check, means both the filled and
                            // the empty outcome start from no stale rows of an earlier category.
                            forumMsg = forumMsg.replaceAll("\\\\", "");
                            //drop the subcategories of the previously selected category
                            subCatList.clear();

                            //check if forumMsg is blank or not..set visibility as necessary
                            if (forumMsg.length() > 2 && forumMsg != null) {
                                //strip the first two and last two characters around the JSON array
                                forumMsg = forumMsg.substring(2, forumMsg.length() - 2);
                                // Same two-character trim as the other list replies; the remainder
                                // must be a JSON array.
                                JSONArray jsonArray = new JSONArray(forumMsg);
                                Log.e("Category", forumMsg);

                                // One SubCategoryModel per element; missing keys leave that field
                                // unset.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SubCategoryModel bean = new SubCategoryModel();
                                    JSONObject finalobj = jsonArray.getJSONObject(i);

                                    if (finalobj.has("CategoryId")) {
                                        bean.setCategoryId(finalobj.getString("CategoryId"));
                                    }
                                    if (finalobj.has("SubCatID")) {
                                        bean.setSubCatID(finalobj.getString("SubCatID"));
                                    }
                                    if (finalobj.has("HelpSubCatName")) {
                                        bean.setHelpSubCatName(finalobj.getString("HelpSubCatName"));
                                    }
                                    subCatList.add(bean);

                                }
                                // Shows the rows and rebuilds the adapter from the rows just
                                // parsed.
                                loadSubCat();
                            } else {
                                //handle when no data is returned
                                pdialog.dismiss();
                                // Resetting the id makes callTicket send "0" when the new category
                                // has no sub-categories, instead of an id picked under an earlier
                                // category.
                                strSubCat = "";
                                trSub.setVisibility(View.GONE);
                                trSubSpn.setVisibility(View.GONE);



                            }
                        } catch (JSONException exception) {
                            // A parse failure here only logs; the rows keep whatever visibility
                            // they had before.
                            Log.e("Error",  exception.getMessage());
                            exception.printStackTrace();


                        }
                    } else {
                        pdialog.dismiss();

                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();

                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }


            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams);
        FeedParams postFeedParams = param.build();

        FeedManager.getInstance().executeRequest(postFeedParams, stringEntity);

    }

    /**
     * Makes the sub-category rows visible and rebuilds the spinner from subCatList.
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

        // Maps the picked name back to its SubCatID, the last match winning on duplicate names.
        // strSubCatName keeps the display text, which onClick inspects.
        spnTicketSubCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.v("package item", parent.getItemAtPosition(position) + "");
                strSubCatName = parent.getItemAtPosition(position) + "";

                for (int i = 0; i < subCatList.size(); i++) {
                    if (subCatList.get(i).getHelpSubCatName().equals(strSubCatName)) {
                        strSubCat = subCatList.get(i).getSubCatID();
                        Log.v("strSubCat", strSubCat);
                        Log.v("strSubCatName", strSubCatName);
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the clicked view, since both buttons share this listener.
        switch (v.getId()) {

            case R.id.ticket_btnUpload:
                // Opens the chooser; the picked file comes back through onFileSelected.
                showFileChooser();
                break;

            case R.id.ticket_btnSubmit:

                // Sent as the text "true" or "false" in IsUrgent, not as a JSON boolean.
                if (chkUrgent.isChecked()) {
                    strUrgent = "true";
                  
                    // Required: non-blank issue text, a category name, a flat id and an issue
                    // type. The sub-category is optional and is never checked here. Any missing
                    // value shows only an alert, and nothing is sent.
                    if (etIssueDetails.getText().toString().trim().length() == 0 || TextUtils.isEmpty(strCat) || TextUtils.isEmpty(strFlat) || TextUtils.isEmpty(strIssueType)) {
                        //display an alert
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        alertDialog.show();
                    } else {
                        // Trimmed text kept in a field; callRaiseTick reads the EditText again
                        // when it sends.
                        strIssueText = etIssueDetails.getText().toString().trim();

                        // Both branches build the same confirmation, so a missing sub-category
                        // name changes nothing the user sees.
                        if (TextUtils.isEmpty(strSubCatName)) {
                            //display an alert
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to raise Ticket?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A new progress dialog replaces the one in pdialog;
                                            // the callTicket callback and its failure branches
                                            // dismiss this one.
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();

                                            // Runs only when OK is pressed; closing the alert any
                                            // other way sends nothing.
                                            callTicket();

                                        }
                                    });
                            alertDialog.show();
                        } else {
                            //display an alert
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to raise Ticket?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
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
                    // Same validation and confirmation as the urgent branch, differing only in the
                    // flag value.
                    strUrgent = "false";

                    // Same required fields as above; the sub-category is optional here too.
                    if (etIssueDetails.getText().toString().trim().length() == 0 || TextUtils.isEmpty(strCat) || TextUtils.isEmpty(strFlat) || TextUtils.isEmpty(strIssueType)) {
                        //display an alert
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        alertDialog.show();
                    }
                    else {
                        // Both branches again give the same confirmation, with OK leading to
                        // callTicket.
                        if (TextUtils.isEmpty(strSubCatName)) {
                            //display an alert
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to raise Ticket?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();

                                            callTicket();

                                        }
                                    });
                            alertDialog.show();
                        } else {
                            //display an alert
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to raise Ticket?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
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

            // Clicks from any other view id are ignored.
            default:
                break;

        }


    }

    //Method call file Manger
    public void showFileChooser() {
        // The new chooser is shown in the same transaction that removes any chooser already under
        // the same tag, so only one stays on screen.
        FileChooserDialog removeDialog = FileChooserDialog.newInstance(null);
        final FragmentTransaction removeDialogFt;
        removeDialogFt = mActivity.getSupportFragmentManager().beginTransaction();
        // Looks up a chooser left from an earlier tap by the shared tag string resource.
        FileChooserDialog existingDialog = (FileChooserDialog) mActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.FileChooserDialogTag));
        removeDialog.setFileSelectedListener(this);
        // Removal and show go into one transaction, so the old dialog leaves as the new one is
        // added.
        if (null != existingDialog) {
            removeDialogFt.remove(existingDialog);
        }
        // show with a transaction adds the dialog under the tag and commits that transaction.
        removeDialog.show(removeDialogFt, mContext.getString(R.string.FileChooserDialogTag));

    }

    //Method to save ticket
    private void callTicket() {
        // Posts the ticket to RaiseaTicket; a reply object with Column1 leads to callRaiseTick
        // with that value, and anything else sets the error text.
        String url;
        url = Society360AdminDataStore.URL + "RaiseaTicket";


        List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {

            Log.e("TICKET", "callTicket: " + strIssueType );
            // SubCategory falls back to "0" when strSubCat is empty; Status is always "1";
            // OpenedOn is today's date on this device, formatted as a four-digit year, month and
            // day joined by slashes.
            JSONStringer Login = new JSONStringer()
                    .object()
                    .key("Category").value(strCatId)
                    .key("SubCategory").value((strSubCat.length() == 0 ? "0" : strSubCat))
                    .key("IsUrgent").value(strUrgent)
                    .key("OpenedOn").value(new SimpleDateFormat("yyyy/MM/dd").format(new Date()))
                    .key("Flat").value(strFlat)
                    .key("Status").value("1")
                    .key("IssueType").value(strIssueType)
                    .key("SocietyId").value(strSId)
                    .key("CreatedBy").value(strUserId)
                    .key("LastUpdatedBy").value(strUserId)
                    .endObject();
            // A build failure leaves stringEntity null, and the request below still goes out with
            // it.
            stringEntity = new StringEntity(Login.toString());
            Log.e("Raise a Ticket", Login.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StringEntity stringEntity1 = new StringEntity("");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        FeedParams.PostParamBuilder param = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String forumMsg = feedResponse.getResonseString();
                            forumMsg = forumMsg.replaceAll("\\\\", "");

                            //strip the first two and last two characters around the JSON array
                            forumMsg = forumMsg.substring(2, forumMsg.length() - 2);
                            Log.v("Create Ticket", forumMsg);

                            // Same cleanup as the list replies: backslashes removed and two
                            // characters cut from each end before parsing as an array.
                            JSONArray responseJsonArray = new JSONArray(forumMsg);

                            // Stays false unless some element has Column1, which picks the error
                            // message below.
                            boolean created = false;
                            //loop through the array and read the object present
                            for (int i = 0; i < responseJsonArray.length(); i++) {
                                JSONObject finalobj = responseJsonArray.getJSONObject(i);
                                // Every element with Column1 starts its own CreateIssue request,
                                // so two such elements would send the note twice.
                                if (finalobj.has("Column1")) {
                                    created = true;
                                    pdialog.dismiss();
                                    String s = finalobj.getString("Column1");
                                    // Column1 becomes the TicketId of the CreateIssue request.
                                    callRaiseTick(s);
                                    // Set right after the CreateIssue request is started, so the
                                    // success text does not wait for that second reply.
                                    tvError.setText("You have successfully created the Ticket.");
                                }

                            }
                            // A reply with no Column1 anywhere counts as failure even though its
                            // status succeeded.
                            if (!created) {
                                pdialog.dismiss();
                                tvError.setText("Something went wrong. Try again later.");
                            }
                        } catch (JSONException exception) {
                            // A parse failure shows both a toast and the error text, and no
                            // CreateIssue request is sent.
                            Log.e("Error",  exception.getMessage());
                            exception.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                            tvError.setText("Something went wrong. Try again later.");

                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                        tvError.setText("Something went wrong. Try again later.");
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                    tvError.setText("Something went wrong. Try again later.");
                }


            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams);
        FeedParams postFeedParams = param.build();

        FeedManager.getInstance().executeRequest(postFeedParams, stringEntity);
    }


    //Save Helpdesk Text ticket
    private void callRaiseTick(String TicketNo) {
        // Posts the issue text as a note on the ticket id from RaiseaTicket, with empty file
        // fields; its reply changes the UI only on failure.
        String url;
        url = Society360AdminDataStore.URL + "CreateIssue";


        List<BasicNameValuePair> headerParams = new ArrayList<BasicNameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {

            // Note is the raw EditText text at send time, untrimmed, so leading and trailing
            // spaces go with it.
            JSONStringer Login = new JSONStringer()
                    .object()
                    .key("Note").value(etIssueDetails.getText().toString())
                    .key("TicketId").value(TicketNo)
                    .key("LastUpdatedBy").value(strUserId)
                    .key("FilePath").value("")
                    .key("FileName").value("")
                    .key("DocumentType").value("")
                    .key("SocietyId").value(strSId)
                    .key("CreatedBy").value(strUserId)
                    .endObject();
            stringEntity = new StringEntity(Login.toString());
            Log.e("Raise Text Ticket", Login.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StringEntity stringEntity1 = new StringEntity("");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        FeedParams.PostParamBuilder param = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String forumMsg = feedResponse.getResonseString();
                            forumMsg = forumMsg.replaceAll("\\\\", "");

                            //strip the first two and last two characters around the JSON array
                            forumMsg = forumMsg.substring(2, forumMsg.length() - 2);
                            Log.v("Create Ticket", forumMsg);

                            // The reply is trimmed and parsed like the others; a parse error only
                            // logs.
                            JSONArray responseJsonArray = new JSONArray(forumMsg);

                            //loop through the array and read the object present
                            for (int i = 0; i < responseJsonArray.length(); i++) {
                                // Elements are read but none changes any state; on success the
                                // text callTicket already set stays.
                                JSONObject finalobj = responseJsonArray.getJSONObject(i);

                            }
                        } catch (JSONException exception) {
                            // The callTicket callback has already dismissed the dialog, so only
                            // logging is needed here.
                            Log.e("Error",  exception.getMessage());
                            exception.printStackTrace();

                        }
                    } else {
                        // Failures overwrite the success text callTicket set just before this
                        // request was started.
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                        tvError.setText("Something went wrong. Try again later.");
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                    tvError.setText("Something went wrong. Try again later.");
                }


            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams);
        FeedParams postFeedParams = param.build();

        FeedManager.getInstance().executeRequest(postFeedParams, stringEntity);

    }


    @Override
    public void onFileSelected(FileInputStream values, String fileName) {

        // A null stream is ignored, leaving any earlier stream in place.
        if (values != null) {
            // Closes the old stream only when it is a different object, so picking the same stream
            // twice does not close the one being kept.
            if (panStream != null && panStream != values) {
                try {
                    panStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Kept for uploadDocument, which passes it to HttpFileUpload.
            panStream = values;
            showConfirmDialog(fileName);
        }
    }

    //Method to show dialog to confirm on file upload and click again
    public void showConfirmDialog(String fileName1) {

        // Not cancelable, so the dialog only closes through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Upload File");
        builder.setMessage("Do you really wants to upload " + fileName1);
        // Set up the buttons
        builder.setCancelable(false);
        // Both buttons only close the dialog; the kept stream stays in panStream either way.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // create builds the dialog from the builder settings and show puts it on screen.
        builder.create().show();
    }

    //Call Asynctask to upload the file on server
    public void uploadDocument() {
        // Passes the user id, the file name field and the kept stream; the empty string and the 1
        // are handed through unchanged.
        HttpFileUpload httpFileUpload = new HttpFileUpload(mActivity, "", 1, strUserId, IMAGE_NAME_PAN, panStream);
        httpFileUpload.setFileUploadFinishedListener(this);
        // Runs asynchronously; fileUploadFinished receives the result.
        httpFileUpload.execute();
    }


    public void getFileStatus() {

        try {

            // Body sent with REQUEST_FILE_STATUS; the reply comes back to
            // onServiceExecutionFinished.
            JSONStringer Login = new JSONStringer()
                    .object()
                    .key("MEMBERID").value("")
                    .key("").value("")
                    .endObject();

            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.setOnServiceCompletedListener(this);
            // pdialog becomes the dialog ServiceUtils returns, which the REQUEST_FILE_STATUS case
            // closes.
            pdialog = ServiceUtils.showProgressDialog(mActivity, "", "Loggin in....", false, pdialog);
            // This class is the listener, so the reply comes back through
            // onServiceExecutionFinished tagged with REQUEST_FILE_STATUS.
            serviceUtils.invokeService(Society360AdminDataStore.URL + "Login", Login, REQUEST_FILE_STATUS, true, true);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceExecutionFinished(JSONArray array, int requestCode, int resultCode, String message) throws Exception {
        // Only REQUEST_FILE_STATUS is handled; any other code is logged and dropped.
        switch (requestCode) {

            case REQUEST_FILE_STATUS:
                // Closed before the null check, so the dialog goes away on both failure and
                // success.
                ServiceUtils.closeProgressDialog(pdialog);
                // A null array marks a failed call; the result code is logged, and nothing else
                // changes.
                if (array == null) {
                    Log.e(TAG, "onServiceExecutionFinished: service execution failed " + resultCode);
                    return;
                }
                break;

            default:
                Log.e(TAG, "onServiceExecutionFinished: No suitable request found");
                break;
        }


    }

    @Override
    public void fileUploadFinished(int flag, String upcarfron, String upfilepath) {
        // Only a flag of 200 goes on to the status call; any other value ends the upload flow
        // silently.
        if (flag == 200) {
            getFileStatus();
        }

    }
}
