/*
 * Lets the user raise a help-desk ticket with up to four attached files, and lists tickets already
 * raised. Setup sends two POST requests through FeedManager: one fills the "regarding" spinner,
 * and the other fills the RecyclerView with tickets. Picking a "regarding" entry sends a third
 * request that fills the sub-category spinner. Each upload button stores itself in btnView before
 * the file picker opens, so onActivityResult knows which of the four name/Base64 slots to fill.
 * Saving looks up both spinners' positions in the matching id lists, so both lists must be loaded
 * before a ticket can be sent.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.SoftHelpAdapter;
import biz.bramezo.newsocietyadmin.models.SoftHelpModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Uses members inherited from BaseFragment: mView, mContext, baseProgDialog, hideKeyboard,
 * checkPermisssion, selectFile and REQUEST_CODE_FILE.
 */
public class SoftwareHelpFragment extends BaseFragment {

    private EditText                etComment;
    private Spinner                 spnSubCategory;
    private Spinner                 spnRegarding;
    private ImageView               iVuploaded1;
    private ImageView               iVuploaded2;
    private ImageView               iVuploaded3;
    private ImageView               iVuploaded4;
    private TextView                tvFileName1;
    private TextView                tvFileName2;
    private TextView                tvFileName3;
    private TextView                tvFileName4;
    private CheckBox                cBUrgent;
    private RecyclerView            rv;
    private Button                  btn_save;
    private Button                  btn_upload1;
    private Button                  btn_upload2;
    private Button                  btn_upload3;
    private Button                  btn_upload4;
    /**
     * Rows for the ticket list, replaced by a fresh list at the start of each getSoftHelpList call
     * and handed to the adapter in loadRvList.
     */
    private List<SoftHelpModel>     rVList;
    /**
     * Parallel with subCatIdList: the spinner shows the name at index i, and saveWorkReq sends the
     * id at the same index. Both stay null until getSubCategory first runs, and they stay aligned
     * only while every server row carries both keys.
     */
    private List<String>            subCatList;
    private List<String>            subCatIdList;
    /**
     * Parallel with RegIdList in the same way, linking each spinner label to its category id. Both
     * are created once in initUIFirstTime and only appended to afterwards.
     */
    private List<String>            RegCatList;
    private List<String>            RegIdList;

    /**
     * Each of the four slots holds a picked file's name and Base64 text. A slot stays an empty
     * string until a file is picked for it, and saveWorkReq sends unpicked slots as empty strings.
     */
    private String                  base64String1               ="";
    private String                  fileName1                   ="";

    private String                  base64String2               ="";
    private String                  fileName2                   ="";

    private String                  base64String3               ="";
    private String                  fileName3                   ="";

    private String                  base64String4               ="";
    private String                  fileName4                   ="";
    private String                  realPath_1                  ="";

    /**
     * The upload button last clicked. onActivityResult compares it by reference with the four
     * buttons to choose which slot receives the picked file.
     */
    private View                    btnView;

    /**
     * 1 when the urgent box is ticked at save time, otherwise 0; sent as the "Argent" value.
     */
    private int isCheck=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUIFirstTime finds every widget through mView, so it depends on this inflation having
        // already happened.
        mView = inflater.inflate(R.layout.fragment_software_help, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        // Created before getRegarding runs, so that its response callback has lists to append to.
        RegCatList=new ArrayList<>();
        RegIdList=new ArrayList<>();
        etComment              = (EditText) mView.findViewById(R.id.etComment);
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard as soon as the comment box loses focus.
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });
        spnSubCategory         = (Spinner)  mView.findViewById(R.id.spnSubCategory);
        spnRegarding           = (Spinner)  mView.findViewById(R.id.spnRegarding);
        rv                     = (RecyclerView)  mView.findViewById(R.id.rV);

        iVuploaded1            = (ImageView) mView.findViewById(R.id.iVuploaded1);
        iVuploaded2            = (ImageView) mView.findViewById(R.id.iVuploaded2);
        iVuploaded3            = (ImageView) mView.findViewById(R.id.iVuploaded3);
        iVuploaded4            = (ImageView) mView.findViewById(R.id.iVuploaded4);
        
        tvFileName1            = (TextView) mView.findViewById(R.id.tvFileName1);
        tvFileName2            = (TextView) mView.findViewById(R.id.tvFileName2);
        tvFileName3            = (TextView) mView.findViewById(R.id.tvFileName3);
        tvFileName4            = (TextView) mView.findViewById(R.id.tvFileName4);

        cBUrgent               = (CheckBox) mView.findViewById(R.id.cBUrgent);
        
        btn_upload1            = (Button) mView.findViewById(R.id.btn_upload1);
        btn_upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the permission check because selectFile may run later from
                // onRequestPermissionsResult instead of here; either way the picker's result is
                // routed by this stored button.
                btnView=v;
            if(checkPermisssion()){
                selectFile();
            }
            }
        });
        
        btn_upload2            = (Button) mView.findViewById(R.id.btn_upload2);
        btn_upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnView=v;
                if(checkPermisssion()){
                    selectFile();
                }
            }
        });

        btn_upload3            = (Button) mView.findViewById(R.id.btn_upload3);
        btn_upload3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnView=v;
                if(checkPermisssion()){
                    selectFile();
                }
            }
        });

        btn_upload4            = (Button) mView.findViewById(R.id.btn_upload4);
        btn_upload4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnView=v;
                if(checkPermisssion()){
                    selectFile();
                }
            }
        });
        btn_save               = (Button) mView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read only at the moment of saving, so toggling it earlier has no
                // effect by itself.
                if(cBUrgent.isChecked()){
                    isCheck= 1;
                }else{
                    isCheck= 0;
                }
                saveWorkReq();
            }
        });
        
        // Both requests are sent one after the other without waiting, and each callback dismisses
        // the same baseProgDialog when it finishes.
        getRegarding();

        getSoftHelpList();
    }

    /**
     * Builds the ticket JSON from the spinners, comment, file slots and stored ids, then POSTs it;
     * the server's reply messages are shown as toasts. If building the body throws, for example
     * because a spinner is empty and its position is -1, or the sub-category lists are still null,
     * the catch leaves rolesEntity null and that null is passed on to executeRequest.
     */
    private void saveWorkReq() {
        baseProgDialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        // The user id and society id are read from shared preferences and sent as CreateBy and
        // SocietyId.
        String userId                               = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String sId                                   = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String url                                   = Society360AdminDataStore.URL + "TicketRiseServices";
        List<NameValuePair> params                   = new ArrayList<NameValuePair>();
                                                     // These pairs go to setHttpHeaderParams, so they
                                                     // travel as HTTP headers, not as body fields.
                                                     params.add(new BasicNameValuePair("Accept", "application/json"));
                                                     params.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity rolesEntity=null;
        try {

            // Ids are taken by spinner position: if "regarding" sits at position 2 and
            // sub-category at position 0, RegardingID is RegIdList.get(2) and SubCategory is
            // subCatIdList.get(0). Every value is a string except Argent, which is written as the
            // number 0 or 1.
            JSONStringer roleJsonStr       = new JSONStringer()
                    .object()
                    .key("RegardingID").value(RegIdList.get(spnRegarding.getSelectedItemPosition()))
                    .key("CommentQuestions").value(etComment.getText().toString().trim())
                    .key("FileName1").value(fileName1)
                    .key("FileData1").value(base64String1)
                    .key("FileName2").value(fileName2)
                    .key("FileData2").value(base64String2)
                    .key("FileName3").value(fileName3)
                    .key("FileData3").value(base64String3)
                    .key("FileName4").value(fileName4)
                    .key("FileData4").value(base64String4)
                    .key("CreateBy").value(userId)
                    .key("SubCategory").value(subCatIdList.get(spnSubCategory.getSelectedItemPosition()))
                    .key("Argent").value(isCheck)
                    .key("SocietyId").value(sId)
                    .endObject();
            // Logs the whole body, including any Base64 file data.
            Log.v("LoginUSer",roleJsonStr.toString());
            rolesEntity = new StringEntity(roleJsonStr.toString());
        } catch (Exception e) {                                 e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedRequest      = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status",String.valueOf(feedResponse.getStatusCode()));
                // A response counts as success only when hasSucceeded is true; otherwise the
                // dialog is closed and a generic toast is shown.
                if (feedResponse.hasSucceeded()) {
                    if(feedResponse.getResonseString()!=null){
                        try {
                            // Removes every backslash, then drops two characters from each end.
                            // For a 12-character string, substring(2, 10) keeps indexes 2 to 9.
                            // What is left must parse as a JSON array, and a string shorter than
                            // four characters makes substring throw an exception that is not a
                            // JSONException.
                            String resultStr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("ticket",resultStr);
                            resultStr=resultStr.substring(2,resultStr.length()-2);

                            JSONArray result =    new JSONArray(resultStr);
                            Log.v("ticket result",result.toString());
                            // Each array element that has a "Response" key produces its own toast,
                            // so several elements give several toasts in order.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject          = result.getJSONObject(i);
                                if (jsonObject.has("Response")) {
                                    Toast.makeText(mContext,jsonObject.getString("Response"),Toast.LENGTH_LONG).show();
                                }
                            }
                            // The dialog is closed after the loop, so this line runs only when
                            // parsing finished without an exception.
                            baseProgDialog.dismiss();
                        } catch (JSONException e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        baseProgDialog.dismiss();
                    }
                } else {
                    baseProgDialog.dismiss();
                    Toast.makeText(mContext,"Something Went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }) .setActivityTaskId(hashCode())
                .setHttpHeaderParams(params);
        // The response is handled in onDataProcessed above, not returned from this method.
        FeedManager.getInstance().executeRequest(feedRequest.build(),rolesEntity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request-code match, a non-null Intent and a non-null Uri are all required before the
        // result code is even checked, so a cancelled picker that returns no data is ignored.
        if (requestCode == REQUEST_CODE_FILE && data != null && data.getData() != null) {
            getActivity();
            if (resultCode == Activity.RESULT_OK) {

                // At most one of these blocks matches, because btnView holds a single button. Each
                // FileUtility gets the Uri together with that slot's TextView and ImageView. After
                // getFileAndBuildString, its file name and Base64 text replace whatever the slot
                // held before.
                if(btnView==btn_upload1){
                    FileUtility fileUtility = new FileUtility(mContext, tvFileName1, iVuploaded1);
                    fileUtility.getFileAndBuildString(data.getData());
                    fileName1=fileUtility.getFileName();
                    base64String1=fileUtility.getBase64String();
                }
                if(btnView==btn_upload2){
                    FileUtility fileUtility = new FileUtility(mContext, tvFileName2, iVuploaded2);
                    fileUtility.getFileAndBuildString(data.getData());
                    base64String2=fileUtility.getBase64String();
                    fileName2=fileUtility.getFileName();
                }
                if(btnView==btn_upload3){
                    FileUtility fileUtility = new FileUtility(mContext, tvFileName3, iVuploaded3);
                    fileUtility.getFileAndBuildString(data.getData());
                    base64String3=fileUtility.getBase64String();
                    fileName3=fileUtility.getFileName();
                }
                if(btnView==btn_upload4){
                    FileUtility fileUtility = new FileUtility(mContext, tvFileName4, iVuploaded4);
                    fileUtility.getFileAndBuildString(data.getData());
                    base64String4=fileUtility.getBase64String();
                    fileName4=fileUtility.getFileName();
                }
                
            }
        }
    }

    /**
     * Only request code 100 is handled. On a grant, the picker opens at once, using the btnView
     * stored when the button was clicked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("inReqPer","Requespermethod");
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFile();
                } else {
                    // shouldShowRequestPermissionRationale exists only from Android M on. After a
                    // denial it returns false when the system will no longer show the prompt, so
                    // the toast points the user to Settings instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!showRationale) {
                            Toast.makeText(getContext(),"Go to Settings and Grant the permission to use download.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Left empty: this screen adds no option-menu items, handles no action-bar clicks and does no
     * action-bar setup.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    protected void setActionBar() {

    }



    /**
     * POSTs an empty object to load the categories, appends each row's Category and HelpDeskCatId
     * to the parallel lists, then binds the "regarding" spinner.
     */
    public void getRegarding() {
        baseProgDialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String userId                               = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String societyId                            = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String url                                   = Society360AdminDataStore.URL + "SuperAdminHelpDeskCategoryBind";
        List<NameValuePair> params                   = new ArrayList<NameValuePair>();
                                                     params.add(new BasicNameValuePair("Accept", "application/json"));
                                                     params.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity rolesEntity=null;
        try {

            // The body is just "{}", so the request carries no user or society id.
            JSONStringer roleJsonStr       = new JSONStringer()
                    .object()
                    .endObject();
            Log.v("LoginUSer",roleJsonStr.toString());
            rolesEntity = new StringEntity(roleJsonStr.toString());
        } catch (Exception e) {                                 e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedRequest      = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status",String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    // A body of exactly "[]" is skipped because substring(2, length - 2) on a
                    // two-character string would throw. The dialog is still dismissed and the
                    // spinner is left unbound.
                    if(feedResponse.getResonseString()!=null && !feedResponse.getResonseString().equals("[]")){
                        try {
                            String resultStr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("Regarding",feedResponse.getResonseString());
                            Log.v("Regarding",resultStr);
                            resultStr=resultStr.substring(2,resultStr.length()-2);

                            JSONArray result =    new JSONArray(resultStr);
                            Log.v("Regarding result",result.toString());
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject          = result.getJSONObject(i);
                                // Each key is checked separately, so a row missing one key
                                // lengthens only one list and shifts every later label/id pair.
                                // The lists are never cleared here, so a repeated call would add
                                // duplicate entries.
                                if (jsonObject.has("Category")) {
                                    RegCatList.add(jsonObject.getString("Category"));
                                }
                                if (jsonObject.has("HelpDeskCatId")) {
                                    RegIdList.add(jsonObject.getString("HelpDeskCatId"));
                                }
                            }
                            baseProgDialog.dismiss();
                            // Binding the adapter usually makes the Spinner report position 0 as
                            // selected, which fires getSubCategory for the first category without
                            // any user action.
                            loadSpnRegCatList();
                        } catch (JSONException e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        baseProgDialog.dismiss();
                    }
                } else {
                    baseProgDialog.dismiss();
                    Toast.makeText(mContext,"Something Went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }) .setActivityTaskId(hashCode())
                .setHttpHeaderParams(params);
        FeedManager.getInstance().executeRequest(feedRequest.build(),rolesEntity);
    }

    /**
     * Binds the category names to the spinner and loads sub-categories on every selection, so
     * changing category replaces the sub-category choices.
     */
    private void loadSpnRegCatList() {
        ArrayAdapter adapter      = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, RegCatList);
        spnRegarding.setAdapter(adapter);
        spnRegarding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position shown in the spinner indexes RegIdList directly, which relies on
                // the two lists being aligned.
                getSubCategory(RegIdList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fresh sub-category lists are created on every call, so earlier choices are dropped. The
     * sub-category spinner keeps showing the old adapter until loadSubCat runs on success. The
     * body is {"CategoryId": catId}.
     */
    private void getSubCategory(String catId) {
        baseProgDialog.show();
        subCatList=new ArrayList<>();
        subCatIdList=new ArrayList<>();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String userId                               = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String societyId                            = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String url                                   = Society360AdminDataStore.URL + "BindSubCategoryWithCategoryIdSA";
        List<NameValuePair> params                   = new ArrayList<NameValuePair>();
                                                     params.add(new BasicNameValuePair("Accept", "application/json"));
                                                     params.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity rolesEntity=null;
        try {

            JSONStringer roleJsonStr       = new JSONStringer()
                    .object()
                    .key("CategoryId").value(catId)
                    .endObject();
            Log.v("LoginUSer",roleJsonStr.toString());
            rolesEntity = new StringEntity(roleJsonStr.toString());
        } catch (Exception e) {                                 e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedRequest      = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status",String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    // Unlike getRegarding, there is no "[]" check here, so an empty-array body
                    // reaches the substring step.
                    if(feedResponse.getResonseString()!=null ){
                        try {
                            String resultStr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("subCAt",feedResponse.getResonseString());
                            Log.v("subCAt",resultStr);
                            resultStr=resultStr.substring(2,resultStr.length()-2);

                            JSONArray result =    new JSONArray(resultStr);
                            Log.v("subCAt result",result.toString());
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject          = result.getJSONObject(i);
                                if (jsonObject.has("HelpSubCatName")) {
                                    subCatList.add(jsonObject.getString("HelpSubCatName"));
                                }
                                // As with the categories, the names and ids are appended
                                // separately and must stay index-aligned for saveWorkReq.
                                if (jsonObject.has("SubCatID")) {
                                    subCatIdList.add(jsonObject.getString("SubCatID"));
                                }
                            }
                            baseProgDialog.dismiss();
                            // Runs only after the whole array has parsed, so the spinner never
                            // shows a partly filled list.
                            loadSubCat();
                        } catch (JSONException e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        baseProgDialog.dismiss();
                    }
                } else {
                    baseProgDialog.dismiss();
                    Toast.makeText(mContext,"Something Went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }) .setActivityTaskId(hashCode())
                .setHttpHeaderParams(params);
        FeedManager.getInstance().executeRequest(feedRequest.build(),rolesEntity);
    }

    /**
     * A new adapter over the current subCatList is set each time, because getSubCategory replaces
     * the list object instead of refilling the old one.
     */
    private void loadSubCat() {
        ArrayAdapter adapter      = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, subCatList);
        spnSubCategory.setAdapter(adapter);
    }



    /**
     * POSTs {"SocietyId": id} and turns each returned row into one SoftHelpModel for the list
     * below.
     */
    private void getSoftHelpList() {
        rVList=new ArrayList<>();
        baseProgDialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String societyId                            = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String url                                   = Society360AdminDataStore.URL + "BindRiseTicketSuperAdmin";
        List<NameValuePair> params                   = new ArrayList<NameValuePair>();
                                                     params.add(new BasicNameValuePair("Accept", "application/json"));
                                                     params.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity rolesEntity=null;
        try {

            JSONStringer roleJsonStr       = new JSONStringer()
                    .object()
                    .key("SocietyId").value(societyId)
                    .endObject();
            Log.v("LoginUSer",roleJsonStr.toString());
            rolesEntity = new StringEntity(roleJsonStr.toString());
        } catch (Exception e) { e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedRequest      = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status",String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if(feedResponse.getResonseString()!=null ){
                        try {
                            String resultStr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("softHelpList",feedResponse.getResonseString());
                            Log.v("softHelpList",resultStr);
                            resultStr=resultStr.substring(2,resultStr.length()-2);

                            JSONArray result =    new JSONArray(resultStr);
                            Log.v("softHelpList result",result.toString());
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject          = result.getJSONObject(i);
                                // Exactly one model is added per array element. Any missing key
                                // simply leaves that setter uncalled, so rows are never skipped or
                                // shifted.
                                SoftHelpModel model=new SoftHelpModel();
                                if (jsonObject.has("Ref_TicketID")) {
                                   model.setTicId(jsonObject.getString("Ref_TicketID"));
                                }
                                if (jsonObject.has("CreateDateTime")) {
                                    model.setCreateDate(jsonObject.getString("CreateDateTime"));
                                }
                                if (jsonObject.has("SocietyName")) {
                                    model.setSocName(jsonObject.getString("SocietyName"));
                                }
                                if (jsonObject.has("FullName")) {
                                   model.setFullName(jsonObject.getString("FullName"));
                                }
                                if (jsonObject.has("CommentQuestions")) {
                                    model.setComment(jsonObject.getString("CommentQuestions"));
                                }
                                if (jsonObject.has("Status")) {
                                    model.setStatus(jsonObject.getString("Status"));
                                }


                                rVList.add(model);
                            }

                            baseProgDialog.dismiss();
                            // The list is attached only after every row has been parsed, and only
                            // on this success path.
                            loadRvList();
                        } catch (JSONException e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        baseProgDialog.dismiss();
                    }
                } else {
                    baseProgDialog.dismiss();
                    Toast.makeText(mContext,"Something Went wrong",Toast.LENGTH_LONG).show();
                }
            }
        }) .setActivityTaskId(hashCode())
                .setHttpHeaderParams(params);
        // Sent alongside getRegarding from setup, so the ticket list and the categories load
        // independently of each other.
        FeedManager.getInstance().executeRequest(feedRequest.build(),rolesEntity);
    }

    /**
     * Creates a new layout manager and adapter on each call. This fragment itself is passed to the
     * adapter along with the rows.
     */
    private void loadRvList() {
        SoftHelpAdapter adapter=new SoftHelpAdapter(mContext,rVList,this);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
    }
}
