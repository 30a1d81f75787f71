/*
 * Base for the app's fragments that fixes the setup order and offers shared helpers for the
 * keyboard, storage permissions, file picking and detaching views. onCreate records hashCode() as
 * the task id. onActivityCreated then sets mContext, builds baseProgDialog and calls setActionBar
 * followed by initUIFirstTime, so subclasses can rely on mContext in those methods but not
 * earlier. onDestroyView hands the task id to FeedManager.removeCallBacks; it matches the id that
 * subclasses attach to their requests.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.library.managers.FeedManager;

public abstract class BaseFragment extends Fragment {
    protected String TAG = "BaseFragment";
    protected Context mContext;
    protected ActionBar mActionBar;
    protected View mView;
    /**
     * Stays -1 until onCreate runs.
     */
    protected int mFragmentTaskId = -1;
    /**
     * Request code sent with the file chooser, so onActivityResult can match the reply to
     * selectFile.
     */
    protected int REQUEST_CODE_FILE = 10;
    /**
     * Set by selectFile to record which intent branch ran: true on API 19 and later.
     */
    protected boolean isKitKat = false;
    public ProgressDialog baseProgDialog;

    protected abstract void initUIFirstTime();

    protected abstract void setActionBar();

    public abstract void actionBarItemClickEvent(MenuItem item);

    public abstract void optionMenuCreated(Menu menu);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentTaskId = hashCode();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses mContext, so it only works after onActivityCreated; the given view supplies the window
     * token whose soft keyboard is hidden.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0
        );
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is assigned here rather than in onAttach, so it stays null until the activity
        // has been created.
        mContext = getActivity();
        baseProgDialog = new ProgressDialog(mContext);
        baseProgDialog.setTitle("Society360!!");
        baseProgDialog.setMessage("Loading!!");
        baseProgDialog.setCanceledOnTouchOutside(false);
        // Order matters: the action bar is configured before subclasses build their UI and start
        // loading.
        setActionBar();
        initUIFirstTime();
    }

    public boolean checkPermisssion()
    {

        // Below API 23 permissions are granted at install time, so the method returns true at
        // once.
        if(Build.VERSION.SDK_INT>=23) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            int permsRequestCode = 100;
            PackageManager pm=  getContext().getPackageManager();
            int hasPerm=  pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getContext().getPackageName());
            int hasPerm1=  pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getContext().getPackageName());
            // A result of 0 is PackageManager.PERMISSION_GRANTED. The two permissions are
            // requested, and false is returned, only when neither is granted; holding either one
            // returns true. The outcome of the request arrives later through
            // onRequestPermissionsResult with code 100.
            if ((hasPerm !=0)&&(hasPerm1 !=0)){
                requestPermissions(perms, permsRequestCode);
                return false;
            }else {
                return true;
            }
        }
        else
        {
            return true;
        }

    }

    public void selectFile() {
        String mimeTypes[] = {
                "application/msword",
                "image/*",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain",
                "application/pdf",
                "application/zip"
        };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        if (Build.VERSION.SDK_INT >= 19) {
            isKitKat = true;
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            isKitKat = false;
            // Older versions get the types joined by "|": for two types
            // "text/plain|application/pdf|" is built, and the substring drops the last character,
            // leaving "text/plain|application/pdf".
            String mimeTypesStr = "";

            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }

        // The picker's result comes back through onActivityResult with REQUEST_CODE_FILE.
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), REQUEST_CODE_FILE);

    }

    @Override
    public void onResume() {
        super.onResume();
        inflateAdView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        inflateAdView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Detaches a view from its parent so it can be added to another; the view must have a parent,
     * otherwise parent is null and removeView throws NullPointerException.
     */
    protected void makeViewReusable(View viewToRemoveFromParent) {
        ViewGroup parent = (ViewGroup) (viewToRemoveFromParent.getParent());
        parent.removeView(viewToRemoveFromParent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the id recorded in onCreate, which equals the hashCode() that subclasses pass to
        // setActivityTaskId.
        FeedManager.getInstance().removeCallBacks(mFragmentTaskId);
    }

    private void inflateAdView() {
    }

}
