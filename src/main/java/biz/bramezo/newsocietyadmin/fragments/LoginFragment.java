/*
 * Signs an admin in. The button checks that both fields are filled, then posts the username and
 * password as a JSON body to the Login endpoint through FeedManager, and a callback handles the
 * reply. The callback unwraps the escaped JSON array in the body, copies each known field into
 * shared preferences and into fields of this fragment, then calls login() to decide where to go.
 * login() reads the Valid and loginType fields that the callback sets, so it must run only after
 * parsing. The static fromForgotPass flag turns the password box into an OTP box and sends a
 * successful login to the change-password screen instead of MainActivity.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.BaseActivity;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginFragment extends BaseFragment {
    /**
     * Holds only the result of the latest checkIsEmpty call, which is true when both fields have
     * text.
     */
    private boolean isNotEmpty = false;
    private EditText et_name, et_password;
    private TextView tv_signup, tv_password, tv_forgot_pass;
    private CheckBox chkShowPswrd;
    private TextView tv_txtError;
    private ProgressDialog pdialog;

    /**
     * FIRSTNAME to name are filled by the response callback; Valid and id are also read later, by
     * login() and for the stored user id.
     */
    String FIRSTNAME;
    String MIDDLENAME;
    String LASTNAME;
    /**
     * Reused for several reply values: it ends up holding whichever of City, SocietyID,
     * SocietyName, LoginType, ProfileImage and Message was read last, and login() shows it as the
     * failure toast.
     */
    String Lastlogin;
    String Valid;
    String id;
    String USERID;
    String name;
    /**
     * Starts as "" so login() can compare it when a reply has no LoginType. It is not reset
     * between attempts, so a value from an earlier reply carries over.
     */
    private String loginType = "";

    private Button btnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated into mView, the field that the view lookups in initUIFirstTime read.
        mView = inflater.inflate(R.layout.society360login, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        chkShowPswrd = (CheckBox) mView.findViewById(R.id.chkbox_loginShowPswrd);
        tv_forgot_pass = (TextView) mView.findViewById(R.id.tv_forgot_pass);

        et_name = (EditText) mView.findViewById(R.id.etLoginUserName);
        et_password = (EditText) mView.findViewById(R.id.etLoginPassword);

        // When the user arrives from the forgot-password flow, the password box takes the OTP, and
        // login() later routes to ChangePasswordFragment.
        if (Society360AdminDataStore.fromForgotPass) {
            et_password.setHint("Enter OTP");
        }
        btnLogin = (Button) mView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click and replaces the reference that the
                // callback and login() dismiss.
                pdialog = new ProgressDialog(getActivity());
                pdialog.setMessage("Loging In");
                pdialog.setTitle("Society 360");
                pdialog.show();

                // checkIsEmpty returns true when both fields are filled, so the request is sent
                // only then; otherwise the dialog closes at once.
                if (checkIsEmpty()) {
                    callLoginAsync();
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getContext(), "Please Enter All The Feilds", Toast.LENGTH_LONG).show();
                }
            }
        });
        chkShowPswrd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked shows it as plain text.
                if (!isChecked) {
                    et_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
            }
        });
        tv_forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened through changeFragmentMain, so the back stack returns to this login
                // screen.
                ForgotPasswordFragment frag = new ForgotPasswordFragment();
                changeFragmentMain(frag);

            }
        });
    }

    /**
     * Replaces whatever is in content_frame and adds the change to the back stack. The four slide
     * animations are enter-from-right and exit-to-left, with the reverse pair for popping.
     * commitAllowingStateLoss does not throw if the activity has already saved its state, but the
     * transaction can then be lost on restore.
     */
    public void changeFragmentMain(Fragment frag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        transaction.replace(R.id.content_frame, frag, "tag").commitAllowingStateLoss();
    }

    private boolean checkIsEmpty() {

        // The name length is taken before trimming, so a name of two spaces passes here while the
        // request sends an empty UserName after trim().
        if (et_name.getText().toString().length() > 0 && et_password.getText().length() > 0) {
            isNotEmpty = true;
        } else {
            isNotEmpty = false;
        }

        return isNotEmpty;
    }


    @Override
    protected void setActionBar() {
        ((BaseActivity) mContext).getSupportActionBar().hide();
    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        item.getItemId();
    }

    private void callLoginAsync() {
        // The endpoint is the shared base URL with "Login" appended.
        String loginURL = Society360AdminDataStore.URL + "Login";

        // Both headers declare JSON, matching the body built below.
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity se = null;

        try {

            // Builds {"UserName":...,"Password":...} from trimmed text. For example, " admin " is
            // sent as "admin".
            JSONStringer jsonDataString = new JSONStringer().object()
                    .key("UserName").value(et_name.getText().toString().trim())
                    .key("Password")
                    .value(et_password.getText().toString().trim()).endObject();
            Log.e("Login user", et_name.getText().toString().trim());
            // If building the JSON throws, se stays null and is still passed to executeRequest
            // below.
            se = new StringEntity(jsonDataString.toString());
        } catch (Exception err) {

            err.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(loginURL, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                // A failed request, and below it a null body, only closes the dialog; the user
                // gets no message on those paths.
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            // Every field found below is written under a preference key, so other
                            // screens can read the logged-in user's data.
                            DeviceResourceManager dsm = new DeviceResourceManager(getContext());
                            String data = feedResponse.getResonseString();
                            // Every backslash in the body is removed, including any inside values.
                            // Then two characters are dropped from each end, so a 30-character
                            // body parses only indices 2 to 27. A body shorter than 4 characters
                            // throws StringIndexOutOfBoundsException, which the catch below handles.
                            data = data.replaceAll(Pattern.quote("\\"), "");
                            // strip the wrapping quote characters around the escaped JSON array
                            data = data.substring(2, data.length() - 2);
                            JSONArray registration_details = new JSONArray(data);
                            Log.v("Login Fragment", registration_details.toString());
                            // Each array element is scanned for every key. If several elements
                            // carry the same key, the later element's value overwrites the earlier
                            // one in both preferences and fields.
                            for (int i = 0; i < registration_details.length(); i++) {

                                JSONObject jresponseObject = registration_details.getJSONObject(i);

                                if (jresponseObject.has("IsLogin")) {
                                    // This value decides the branch in login(), which needs the
                                    // exact string "True".
                                    Valid = jresponseObject.getString("IsLogin");
                                    Log.v("Valid", Valid);
                                    dsm.addToSharedPref("Valid", Valid, true);
                                }
                                if (jresponseObject.has("UserName")) {
                                    String UserName = jresponseObject.getString("UserName");
                                    Log.v("Valid", Valid);
                                    dsm.addToSharedPref("UserName", UserName, true);
                                }
                                if (jresponseObject.has("Ref_User_ID")) {
                                    id = jresponseObject.getString("Ref_User_ID");
                                    dsm.addToSharedPref("Ref_User_ID", id, true);
                                    Log.v("ID", id.toString());

                                }
                                if (jresponseObject.has("FirstName")) {
                                    FIRSTNAME = jresponseObject.getString("FirstName");
                                    Log.v("FIRSTNAME", FIRSTNAME);
                                    dsm.addToSharedPref("FirstName", FIRSTNAME, true);
                                }
                                if (jresponseObject.has("MiddleName")) {
                                    MIDDLENAME = jresponseObject.getString("MiddleName");
                                    Log.v("MIDDLENAME", MIDDLENAME);
                                    dsm.addToSharedPref("MiddleName", MIDDLENAME, true);
                                }
                                if (jresponseObject.has("LastName")) {
                                    LASTNAME = jresponseObject.getString("LastName");
                                    Log.v("LASTNAME", LASTNAME);
                                    // Stored under the key "LASTNAME", not "LastName"; login()
                                    // clears the same key.
                                    dsm.addToSharedPref("LASTNAME", LASTNAME, true);
                                }
                                if (jresponseObject.has("MobileNumber")) {
                                    USERID = jresponseObject.getString("MobileNumber");
                                    Log.v("USERID", USERID);
                                    dsm.addToSharedPref("MobileNumber", USERID, true);
                                }
                                if (jresponseObject.has("City")) {
                                    Lastlogin = jresponseObject.getString("City");
                                    Log.v("Lastlogin", Lastlogin);
                                    dsm.addToSharedPref("City", Lastlogin, true);
                                }
                                if (jresponseObject.has("SocietyID")) {
                                    Lastlogin = jresponseObject.getString("SocietyID");
                                    dsm.addToSharedPref("SocietyID", Lastlogin, true);
                                }
                                if (jresponseObject.has("SocietyName")) {
                                    Log.e("Soc name Added", "sca");
                                    Lastlogin = jresponseObject.getString("SocietyName");
                                    dsm.addToSharedPref("SocietyName", Lastlogin, true);
                                }
                                if (jresponseObject.has("LoginType")) {
                                    Lastlogin = jresponseObject.getString("LoginType");
                                    // Copied for login(), where "3" marks a non-admin account.
                                    loginType = Lastlogin;
                                    dsm.addToSharedPref("LoginType", Lastlogin, true);
                                }
                                if (jresponseObject.has("ProfileImage")) {
                                    Lastlogin = jresponseObject.getString("ProfileImage");
                                    dsm.addToSharedPref("ProfileImage", Lastlogin, true);
                                }
                                if (jresponseObject.has("Message")) {
                                    // Read last among the keys that reuse Lastlogin, so when
                                    // present this is the text login() shows on failure.
                                    Lastlogin = jresponseObject.getString("Message");
                                    dsm.addToSharedPref("Message", Lastlogin, true);
                                }
                                if (jresponseObject.has("ProfileImage")) {
                                    dsm.addToSharedPref("ProfileImage", jresponseObject.getString("ProfileImage"), true);
                                }
                            }

                            // Runs only after the whole array parses. A parse error or a short
                            // body skips it and lands in the catch.
                            login();
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            if (pdialog != null && pdialog.isShowing())
                                pdialog.dismiss();
                        }
                    } else {

                        if (pdialog != null && pdialog.isShowing())
                            pdialog.dismiss();
                    }
                } else {
                    if (pdialog != null && pdialog.isShowing())
                        pdialog.dismiss();
                }
            }

        }).setActivityTaskId(hashCode()).
                setHttpHeaderParams(headers);

        // The request carries se as its body; the callback above runs with the reply.
        FeedManager.getInstance().executeRequest(builder.build(), se);
    }


    /**
     * On "True", a loginType of "3" shows a toast and writes null to each stored key, so no
     * session data of that account is left behind. Any other type goes to ChangePasswordFragment
     * when fromForgotPass is set, or starts MainActivity otherwise. On any other Valid value, the
     * toast shows the server's last read text.
     */
    protected void login() {

        if (Valid.equals("True")) {
            pdialog.dismiss();
            if (loginType.equals("3")) {
                Toast.makeText(mContext, "You are not an admin", Toast.LENGTH_SHORT).show();
                DeviceResourceManager dsm1 = new DeviceResourceManager(getActivity());
                // The list of keys cleared here has to match the keys written in the response
                // callback for the clearing to cover them all.
                dsm1.addToSharedPref("Valid", null, true);
                dsm1.addToSharedPref("UserName", null, true);
                dsm1.addToSharedPref("Ref_User_ID", null, true);
                dsm1.addToSharedPref("FirstName", null, true);
                dsm1.addToSharedPref("MiddleName", null, true);
                dsm1.addToSharedPref("LASTNAME", null, true);
                dsm1.addToSharedPref("MobileNumber", null, true);
                dsm1.addToSharedPref("City", null, true);
                dsm1.addToSharedPref("CityID", null, true);
                dsm1.addToSharedPref("SocietyID", null, true);
                dsm1.addToSharedPref("SocietyName", null, true);
                dsm1.addToSharedPref("LoginType", null, true);
                dsm1.addToSharedPref("ProfileImage", null, true);
                dsm1.addToSharedPref("Message", null, true);
            } else {
                if (Society360AdminDataStore.fromForgotPass) {
                    ChangePasswordFragment frag = new ChangePasswordFragment();
                    changeFragmentMain(frag);
                } else {
                    startActivity(new Intent(getActivity().getApplicationContext(), MainActivity.class));
                }
            }
        } else {
            pdialog.dismiss();
            // Shows Lastlogin. For example, a reply with IsLogin "False" and a Message shows that
            // message.
            Toast.makeText(getContext(), Lastlogin, Toast.LENGTH_LONG).show();
        }
    }
}
