package biz.bramezo.newsocietyadmin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.BaseFragment;
import biz.bramezo.newsocietyadmin.fragments.HomeFragment;
import biz.bramezo.newsocietyadmin.fragments.SoftwareHelpFragment;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;

/**
 * The logged-in host: HomeFragment first, then every screen the fragments open. The launcher
 * FragmentContainerActivity extends it and shows the login screen in its own layout instead.
 */
public class MainActivity extends BaseActivity {

    /**
     * What login stores; logout clears it.
     */
    private static final String[] LOGIN_KEYS = {"Valid", "UserName", "Ref_User_ID", "FirstName", "MiddleName", "LASTNAME",
            "MobileNumber", "City", "CityID", "SocietyID", "SocietyName", "LoginType", "ProfileImage", "Message"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass() == MainActivity.class) {
            setContentViewAsFragment(new HomeFragment());
        }
    }

    public void changeFragmentMain(BaseFragment fragment) {
        changeFragment(fragment);
    }

    /**
     * The title is the string title_<fragment class>, else the app's name.
     */
    public void changeTitle(BaseFragment fragment) {
        int title = getResources().getIdentifier("title_" + fragment.getClass().getSimpleName(), "string", getPackageName());
        setTitle(getString(title != 0 ? title : R.string.app_name));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            logout();
            return true;
        }
        if (item.getItemId() == R.id.action_software_help) {
            changeFragmentMain(new SoftwareHelpFragment());
            return true;
        }
        if (getCurrentFragment() != null) {
            getCurrentFragment().actionBarItemClickEvent(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Home is the first back stack entry: Back there leaves the app instead of an empty frame.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void logout() {
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(this);
        for (String key : LOGIN_KEYS) {
            deviceResourceManager.addToSharedPref(key, null, true);
        }
        Intent intent = new Intent(this, FragmentContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
