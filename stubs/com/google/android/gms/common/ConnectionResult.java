package com.google.android.gms.common;

/**
 * Plain stand-in for Play Services' ConnectionResult (Play Services is not served here): the
 * outcome handed to a failed connection's listener. The stand-in client never fails.
 */
public class ConnectionResult {
}
