/*
 * Provides static helpers for checking network connectivity and copying between streams.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	Context context;

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * connectivity service or no connected network.
	 */
	public static boolean isNetworkAvailable( Activity act ) {
		ConnectivityManager connManager = (ConnectivityManager) act
				.getSystemService( Context.CONNECTIVITY_SERVICE );
		if( connManager == null )
			return false;
		NetworkInfo[] info = connManager.getAllNetworkInfo();

		if( info != null )
			for( int i = 0; i < info.length; i++ )
				if( info[i].getState() == NetworkInfo.State.CONNECTED ) {
					return true;

				}
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until end of stream and leaves both streams open. Any failure is
	 * rethrown as a RuntimeException.
	 */
	public static void CopyStream( InputStream is, OutputStream os ) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for( ;; ) {
				int count = is.read( bytes, 0, buffer_size );
				if( count == -1 ) break;
				os.write( bytes, 0, count );
			}
		}
		catch( Exception ex ) {
			throw new RuntimeException( ex );
		}
	}
}
