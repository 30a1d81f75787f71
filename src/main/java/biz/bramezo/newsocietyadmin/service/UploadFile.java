package biz.bramezo.newsocietyadmin.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.helpers.FeedResponse;
import com.library.managers.HttpManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * Posts a request whose body may hold attached files off the screen: the JSON stored under
 * ServiceJsonObject goes to the endpoint named by the URL extra, and the reply comes back as the
 * stringData extra of a local broadcast named by localBroadCasterName. A failed post sends nothing.
 */
public class UploadFile extends IntentService {

    public UploadFile() {
        super("UploadFile");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String json = new DeviceResourceManager(this).getDataFromSharedPref("ServiceJsonObject", false);
        FeedResponse response = new FeedResponse();
        try {
            new HttpManager().executePostRequest(Society360AdminDataStore.URL + intent.getStringExtra("URL"), response, new StringEntity(json));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (response.hasSucceeded()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getStringExtra("localBroadCasterName"))
                    .putExtra("stringData", response.getResonseString()));
        }
    }

}
