/*
 * Base activity that its screens extend to host one fragment at a time in the content frame of a
 * shared drawer layout. Setting content inflates that layout, looks up the drawer and footer
 * views, registers the drawer toggle and then adds the first fragment; later fragments are added
 * on top of it, usually onto the back stack. The field holding the current fragment is the shared
 * state: each fragment change sets it, a back-stack listener resets it to whatever now sits in the
 * frame, and the options menu is rebuilt from it after every change. Helpers cover progress
 * dialogs, hiding and showing all fragments, the app's version code and a version lookup request.
 */
package biz.bramezo.newsocietyadmin.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.BaseFragment;
import biz.bramezo.newsocietyadmin.utils.AlertDialogManager;
import biz.bramezo.newsocietyadmin.utils.ConnectionDetector;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.UpdateApp;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BaseActivity extends AppCompatActivity {

    /**
     * Central Class for base and use the common methods or common objects.
     */





    Context context;
    ConnectionDetector cd;

    /**
     * These are taken once, when the instance is built, so formattedDate keeps that moment's day.
     * The format is a two-digit day, the month abbreviated in the default locale and a four-digit
     * year, joined by hyphens.
     */
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
    String formattedDate = df.format(c.getTime());


    protected DrawerLayout mDrawerLayout;
    /**
     * When true, onPrepareOptionsMenu hides every menu item instead of letting the current
     * fragment fill the menu.
     */
    private boolean isDrawerOpened;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected LinearLayout footerAdView;
    /**
     * This is the fragment treated as on screen. changeFragment sets it, handleBack resets it, and
     * it is the one asked to build the options menu.
     */
    private BaseFragment mFragment;
    private String userId, userName;
    private boolean sideMenuIndicator;
    FragmentManager fragManager;

    DeviceResourceManager deviceResourceManager;
    UpdateApp atualizaApp;
    Double serverVersion;
    int deviceVersion;


    public ActionBarDrawerToggle getmDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * The stack is static, so one stack is shared by every instance of this class and its
     * subclasses. onCreate replaces it with a new empty stack, but only when a connection was
     * found.
     */
    private static Stack<Fragment> myFragStack;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;

    /**
     * This dialog is reused by showProgressDialog and dismissProgressDialog, and stays null until
     * the first dialog is shown.
     */
    private ProgressDialog mProgressDialog = null;
    private String preGaPrefix = "";

    String PackageName = "biz.bramezo.newsocietyadmin";


    Boolean isInternetPresent = false;

    AlertDialogManager alert = new AlertDialogManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before any fragment is added, so every later push or pop of
        // the back stack runs handleBack and keeps mFragment in step with the frame.
        getSupportFragmentManager().addOnBackStackChangedListener(this::handleBack);

        cd = new ConnectionDetector(getApplicationContext());

        // me get Internet status
        isInternetPresent = cd.isConnectingToInternet();


        // Connectivity is checked only once, here; a connection lost or regained later does not
        // change isInternetPresent.
        Log.v("Is internet present", isInternetPresent.toString());
        if (!isInternetPresent) {
            // me Internet connection is not present
            alert.showAlertDialog(BaseActivity.this, "Internet Connection Error",
                    "Please connect to working Internet connection", false);

        } else {
            myFragStack = new Stack<Fragment>();

        }

    }

    private void locationCall() {
    }


    /**
     * Posts an empty JSON object to the version-details service with JSON Accept and Content-type
     * headers. On a successful reply it stores the installed version code in deviceVersion and the
     * Column1 value, parsed as a double, in serverVersion.
     */
    private void callVersionCode() {

        String serviceUrl = "GetVersiondetails";

        List<NameValuePair> httpParams = new ArrayList<>();
        httpParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpParams.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity httpEntity = null;

        try {
            // An empty JSONStringer object serializes to {}, which becomes the request body. If
            // building it fails, httpEntity stays null and is still passed to executeRequest.
            JSONStringer dataBuilder = new JSONStringer().object()
                    .endObject();

            httpEntity = new StringEntity(dataBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity postParams = null;
        try {
            postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(serviceUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response responseObj) {
                FeedResponse responseObject = (FeedResponse) responseObj;
                if (responseObject.hasSucceeded() && responseObject.getResonseString() != null) {

                    JSONArray array;
                    String response;

                    try {
                        // Every backslash is removed, then two characters are dropped from each
                        // end before the rest is parsed as a JSON array. For example, a
                        // 12-character reply keeps characters 2 through 9, 8 in all. A reply
                        // shorter than four characters makes substring throw
                        // StringIndexOutOfBoundsException, which the JSONException catch does not
                        // handle.
                        response = responseObject.getResonseString().replaceAll("\\\\", "");
                        response = response.substring(2, response.length() - 2);
                        array = new JSONArray(response);

                        Log.v("Version", array.toString());

                        // Each element with a Column1 key overwrites both version fields, so the
                        // last such element wins; elements without that key are skipped.
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject childObj = array.getJSONObject(j);
                            if (childObj.has("Column1")) {
                                String Version = childObj.getString("Column1");

                                try {
                                    deviceVersion = getPackageManager()
                                            .getPackageInfo("biz.bramezo.newsocietyadmin", 0).versionCode;
                                    Log.e("Version code", String.valueOf(deviceVersion));

                                    // Double.parseDouble throws NumberFormatException for text
                                    // that is not a number, and only NameNotFoundException is
                                    // caught here.
                                    serverVersion = Double.parseDouble(Version);

                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }


                }
            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(httpParams);

        FeedManager.getInstance().executeRequest(feedParams.build(), httpEntity);


    }



    /**
     * Opens the system uninstall screen for the package named by packageURI, which must be a
     * package: scheme URI for ACTION_DELETE to target an app. A null argument throws
     * NullPointerException at toString.
     */
    public void UnInstallApplication(String packageURI) {

        Uri packageUri = Uri.parse(packageURI.toString());

        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);

    }


    // forces the overflow menu icon on devices with a hardware menu key
    private void makeActionOverflowMenuShown() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException rather than returning null when the
            // field is absent, so that case goes to the catch below. Otherwise the private field
            // is forced to false on this configuration.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Log.d("TAG", e.getLocalizedMessage());
        }
    }


    public void modifyGAString() {
    }

    public void showInterstitialAdView(String screenID, String preGAString) {
    }


    public void setBonzaiHeader(LinearLayout header, String screenId, String gaString) {
    }

    public void setBonzaiFooter(String screenId, String gaString) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void updateGAEvents(String category, String action, String label, long value) {
    }

    public void updateGaAnalytics(String TrackerName) {
    }



    /**
     * Same as the two-argument form with a null tag, so the fragment is added and pushed onto the
     * back stack without a tag.
     */
    public void setContentViewAsFragment(Fragment fragment) {
        this.setContentViewAsFragment(fragment, null);
    }

    // setting the Fragment to MainActivity class
    public void setContentViewAsFragment(Fragment fragment, String tag) {
        // The order matters. The layout must be set before initUI looks up its views, and initUI
        // must run before setDrawerTogggleProperties uses mDrawerLayout, or that call throws
        // NullPointerException.
        super.setContentView(R.layout.activity_main);
        initUI();
        setBehindViews();
        setDrawerTogggleProperties();
        changeFragment(fragment, tag);

    }

    /**
     * Same as setContentViewAsFragment except that setBehindViews is not called.
     */
    public void setContentViewAsFragmentP(Fragment fragment, String tag) {
        super.setContentView(R.layout.activity_main);
        initUI();
        setDrawerTogggleProperties();
        changeFragment(fragment, tag);

    }

    public void changeFragment(Fragment fragment) {
        this.changeFragment(fragment, null);

    }

    public void changeFragment(Fragment fragment, String tag) {

        // The cast throws ClassCastException unless the fragment is a BaseFragment.
        this.mFragment = (BaseFragment) fragment;
        fragManager = getSupportFragmentManager();
        // The fragment is added, not swapped in, so the previous fragment stays in the frame under
        // the new one. addToBackStack lets Back remove just this fragment, after which handleBack
        // points mFragment at the fragment left on top. commitAllowingStateLoss lets the commit
        // run even after state is saved, though the change is then lost if the activity is
        // restored.
        fragManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(R.id.content_frame, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
        // Triggers onPrepareOptionsMenu, which lets the new fragment fill the menu.
        supportInvalidateOptionsMenu();
    }

    /**
     * With tobeTobeListedInHistory true, this is the two-argument form. With false, the fragment
     * is added without a back-stack entry, so Back does not remove it and the back-stack listener
     * does not fire for it.
     */
    public void changeFragment(Fragment fragment, String tag, boolean tobeTobeListedInHistory) {
        if (tobeTobeListedInHistory) {
            changeFragment(fragment, tag);
        } else {
            this.mFragment = (BaseFragment) fragment;
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .add(R.id.content_frame, fragment, tag).commitAllowingStateLoss();

            supportInvalidateOptionsMenu();
        }
    }



    public void closeDrawer() {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread. The drawers close 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawers();
            }
        }, 200);

    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go to the support action bar; getSupportActionBar returns null when the window
        // has no action bar, and this line then throws.
        getSupportActionBar().setTitle(title);
    }

    private void setBehindViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




    /**
     * Reads this app's own version code, returning 0 if the package manager cannot find the
     * package.
     */
    public static int getVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            return pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        // The current fragment adds its items before the default handling runs.
        if (mFragment != null)
            mFragment.optionMenuCreated(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the drawer is open, every item is hidden; otherwise the current fragment is asked
        // again to set up the menu.
        if (isDrawerOpened) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            if (mFragment != null)
                mFragment.optionMenuCreated(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }




    private void handleBack() {
        // Whatever fragment is now on top in the content frame, or null if there is none, becomes
        // the current one. The cast throws if that fragment is not a BaseFragment.
        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        supportInvalidateOptionsMenu();
    }
    /**
     * Hides every non-null fragment the manager holds in one transaction; the null check is there
     * because the list can hold null slots. Unlike commitAllowingStateLoss, commit throws
     * IllegalStateException if it runs after state is saved.
     */
    public void detach() {
        final FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager()
                    .getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments()
                        .get(i) != null) {
                    ft.hide(getSupportFragmentManager()
                            .getFragments().get(i));
                }
            }
        }
        ft.commit();
    }
    /**
     * Mirrors detach: it shows every non-null fragment in one transaction, under the same commit
     * rule.
     */
    public void attach() {
        final FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager()
                    .getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments()
                        .get(i) != null) {
                    ft.show(getSupportFragmentManager()
                            .getFragments().get(i));
                }
            }
        }
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setDrawerTogggleProperties() {
        // Whatever mDrawerToggle holds at this point is registered, so it must be assigned before
        // setContentViewAsFragment is called; the listener is set nowhere else.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    private void initUI() {
        // Both ids must exist in activity_main; the drawer found here is what lockDrawer,
        // closeDrawer and setDrawerTogggleProperties act on.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        footerAdView = (LinearLayout) findViewById(R.id.footerAd);
    }

    protected void lockDrawer() {
        // Keeps the drawer shut and stops the user from opening it by swiping.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showFeedErrorMsg(FeedResponse responseObject) {
        // Shows the raw reply text as a short toast, so the response passed in must carry its
        // message in the body.
        Toast.makeText(getApplicationContext(), responseObject.getResonseString(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog that is still showing is dismissed first, so at most one stays on screen. Every
     * path then shows a new indeterminate dialog with an empty title and the message plus a
     * trailing tab. Any exception is swallowed, and mProgressDialog keeps its old value.
     */
    public void showProgressDialog(Boolean isCancelable, String message) {
        try {
            if (mProgressDialog == null)
                mProgressDialog = ProgressDialog.show(this, "", message + "\t", true,
                        isCancelable);
            else {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = ProgressDialog.show(this, "", message + "\t", true,
                            isCancelable);
                } else {
                    mProgressDialog = ProgressDialog.show(this, "", message + "\t", true,
                            isCancelable);
                }
            }
        } catch (Exception e) {

        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or the dialog is not showing; the instance is kept
        // for the next showProgressDialog call.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public BaseFragment getCurrentFragment() {
        return mFragment;
    }

    public void getLocation() {
        locationCall();
    }


    

}
