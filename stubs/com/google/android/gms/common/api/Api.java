package com.google.android.gms.common.api;

/**
 * Plain stand-in for Play Services' Api (Play Services is not served here): names a service a
 * GoogleApiClient is built for.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

}
