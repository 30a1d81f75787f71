/*
 * Shows the society's stored location on a hybrid Google map and lets the user share it as a
 * static-map link. getNewView shows a blocking dialog and calls Addmember, which posts the society
 * ID and parses Latitude and Longitude from the reply into fields. Valid coordinates lead to
 * callMaps, which asks MainActivity's map fragment for the map. onMapReady then drops a society
 * marker and, with location permission, builds a GoogleApiClient whose first location update adds
 * a marker at the same coordinates and disconnects. Missing or unparsable coordinates go to
 * mapsNotAvail, which hides the map and shows the message view instead.
 */
package biz.bramezo.newsocietyadmin.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MapView extends BaseView implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleMap mMap;
    private MarkerOptions options;
    /**
     * onLocationChanged places mCurrLocationMarker and onMapReady places mSocietyMarker. Each is
     * removed before it is re-added, so repeated callbacks leave one of each.
     */
    Marker mCurrLocationMarker, mSocietyMarker;
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * The parsed society coordinates stay 0.0 until a reply with valid Latitude and Longitude
     * arrives, and the share link uses them as they are.
     */
    private double CONSTANT_LATITUDE = 0.0, CONSTANT_LONGITUDE = 0.0;
    private Marker mMarker;
    private ImageButton btnShareLocation;
    /**
     * Latitude and Longitude keep the raw strings from the reply. onLocationChanged parses them
     * again, so it relies on them having passed the checks in Addmember's callback.
     */
    private String Latitude, Longitude, societyId, societyName;
    private ProgressDialog pdialog;
    TextView tvMsg;
    LinearLayout lLMap;
    /**
     * This field is static, so the last inflated view is shared by every MapView instance.
     */
    static View view;
    private FragmentManager mFragmentManager;

    public MapView(Context context) {
        super(context);
    }

    /**
     * The passed FragmentManager is stored, but callMaps looks up the map fragment through
     * MainActivity.
     */
    public MapView(Context context, FragmentManager fragmentManager) {
        super(context);
        this.mContext = context;
        mFragmentManager = fragmentManager;
    }

    @Override
    public View getNewView(int layout, final ViewGroup adapter) {

        // The static view from an earlier call is removed from the given parent before a new one
        // is inflated.
        if (view != null) {
            if (adapter != null)
                adapter.removeView(view);
        }

        try {
            // Inflated with no parent. An InflateException is swallowed, which leaves view holding
            // whatever it held before.
            view = mInflater.inflate(layout, null);
        } catch (InflateException e) {
        }

        DeviceResourceManager manager = new DeviceResourceManager(getContext());
        societyId = manager.getDataFromSharedPref("SocietyID", true);
        societyName = manager.getDataFromSharedPref("SocietyName", true);

        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Maps...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        // Starts the location request. Its callback dismisses the dialog on every outcome it
        // handles, either directly or through callMaps or mapsNotAvail.
        Addmember();

        btnShareLocation = (ImageButton) view.findViewById(R.id.btnShareLocation);
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        lLMap = (LinearLayout) view.findViewById(R.id.lLMap);

        btnShareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String societyName;

                DeviceResourceManager manager = new DeviceResourceManager(mContext);
                societyName = manager.getDataFromSharedPref("SocietyName", true);

                // Builds a static map link from the parsed coordinates, e.g. center=19.07,72.87 at
                // zoom 13 and 500x300 pixels. Before a reply parses, the center is 0.0,0.0.
                String urlString = "http://maps.google.com/maps/api/staticmap?center=" + CONSTANT_LATITUDE + "," + CONSTANT_LONGITUDE + "&zoom=13&size=500x300&sensor=TRUE_OR_FALSE";

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, societyName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlString);
                // Shared as plain text through a chooser, with the society name as the subject.
                mContext.startActivity(Intent.createChooser(shareIntent, "Share Via"));

            }
        });

        return view;
    }

    /**
     * Posts {"SocietyId": ...} with JSON headers to AboutUsGetSocietyLocation. The callback below
     * either shows the map or the no-map message.
     */
    private void Addmember() {

        String path = Society360AdminDataStore.URL + "AboutUsGetSocietyLocation";

        final List<BasicNameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(societyId)
                    .endObject();
            // If building the body throws, se stays null and the request is still executed with
            // that null entity.
            se = new StringEntity(jsonStringer.toString());
            Log.e("Map View", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder mParams = new FeedParams.PostParamBuilder(
                path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.v("Response", String.valueOf(feedResponse.getStatusCode()));
                Log.v("Map Response", feedResponse.toString());

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Unescaped as ProfileView reads the same reply, so a quote in the
                            // address keeps its backslash.
                            String str = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            // The regex deletes runs of four backslashes and lone backslashes.
                            // Where a backslash is followed by another backslash and a quote, only
                            // the first one is deleted, so three backslashes and a quote become
                            // one backslash and a quote. Replies of two characters or fewer then
                            // go to the No Data Available branch.
                            if (str.length() > 2 && str != null) {
                                // Strip the wrapping characters around the JSON array
                                str = str.substring(2, str.length() - 2);
                                final JSONArray jsonArray = new JSONArray(str);
                                Log.v("Maps", jsonArray.toString());
                                // When several objects are returned, the last one holding each key
                                // wins, because every match overwrites the field.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.has("Latitude")) {
                                        Latitude = jsonObject.getString("Latitude");
                                    }
                                    if (jsonObject.has("Longitude")) {
                                        Longitude = jsonObject.getString("Longitude");
                                    }
                                }
                                // A blank value, null, or the text null or NULL in either
                                // coordinate hides the map. A value like "abc" instead reaches
                                // Double.parseDouble and the NumberFormatException handler, which
                                // ends the same way.
                                if (Latitude == null || Latitude.equals("") || Latitude.equals("null") || Latitude.equals("NULL") ||
                                        Longitude == null || Longitude.equals("") || Longitude.equals("null") || Longitude.equals("NULL")) {
                                    mapsNotAvail();
                                } else {
                                    // Call all the Maps Related functions here
                                    CONSTANT_LATITUDE = Double.parseDouble(Latitude);
                                    CONSTANT_LONGITUDE = Double.parseDouble(Longitude);
                                    // Reached only when both strings parsed. If Longitude throws,
                                    // CONSTANT_LATITUDE already holds the new value.
                                    callMaps();
                                }

                            } else {
                                pdialog.dismiss();
                                Toast.makeText(mContext, "No Data Available", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "No Data Available", Toast.LENGTH_LONG).show();
                        } catch (NumberFormatException e) {
                            Log.e("Error", e.getMessage());
                            mapsNotAvail();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    // A failed request shows a different message from an empty or unparsable
                    // reply.
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        })
                .setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(httpHeaderParams);
        FeedManager.getInstance().executeRequest(mParams.build(), se);
    }

    /**
     * Casts mContext to MainActivity and expects a SupportMapFragment with id map in its support
     * fragment manager. getMapAsync calls back onMapReady on this view.
     */
    private void callMaps() {
        pdialog.dismiss();
        tvMsg.setVisibility(View.GONE);
        SupportMapFragment mapFragment = (SupportMapFragment) ((MainActivity) mContext).getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Shows tvMsg and hides the lLMap container; used for missing and unparsable coordinates.
     */
    public void mapsNotAvail() {
        pdialog.dismiss();
        tvMsg.setVisibility(View.VISIBLE);
        lLMap.setVisibility(View.GONE);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        mLocationRequest = new LocationRequest();
        // Asks for updates every second at balanced power, but onLocationChanged stops them after
        // the first one.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Without fine location permission no updates are requested, so onLocationChanged never
        // runs and only the onMapReady marker shows.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // The device location is kept in mLastLocation, but the marker below goes at the society's
        // coordinates, not at the device.
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        //Place marker at the society location
        Log.v("strLat", Latitude);
        Log.v("strLon", Longitude);
        // Latitude and Longitude are non-null and parseable here. This runs only after callMaps,
        // and Addmember's callback reaches callMaps only with valid values.
        final LatLng latLng = new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude));
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(societyName);
        // Hue 180 on the 0 to 360 colour wheel gives a cyan marker, the same as in onMapReady.
        options.icon(BitmapDescriptorFactory.defaultMarker(180f));
        mCurrLocationMarker = mMap.addMarker(options);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Zoom level 11 here, versus 10 in onMapReady.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
        if (mGoogleApiClient != null) {
            // Stopping updates and disconnecting after the first fix makes this run once per
            // client connection.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Disconnects any earlier client first, so a second onMapReady does not leave two clients
     * connected. connect() later leads to onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // From API 23 location permission is granted at runtime, so the client and the my-location
        // layer are set up only when it is held. Below 23 they are set up unconditionally.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        } else {
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }

        // Built from the parsed fields, which hold the reply's values because onMapReady only
        // follows callMaps.
        final LatLng CONSTANT_LOCATION = new LatLng(CONSTANT_LATITUDE, CONSTANT_LONGITUDE);   // Society Coors

        // Remove the mapMarker if already present
        if (mSocietyMarker != null) {
            mSocietyMarker.remove();
        }

        MarkerOptions options = new MarkerOptions();
        options.position(CONSTANT_LOCATION);
        options.title(societyName);
        options.icon(BitmapDescriptorFactory.defaultMarker(180f));
        mSocietyMarker = mMap.addMarker(options);
        // Animates to the society at zoom 10. The marker is added whether or not location
        // permission is held.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(CONSTANT_LOCATION, 10);
        mMap.animateCamera(cameraUpdate);
    }
}
