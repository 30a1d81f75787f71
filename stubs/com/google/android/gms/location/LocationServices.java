package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Plain stand-in for Play Services' LocationServices (Play Services is not served here): the
 * location service a GoogleApiClient is built for, and its fused provider.
 */
public class LocationServices {

    public static final Api<Object> API = new Api<Object>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

}
