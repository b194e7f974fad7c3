/*
 * A process-wide singleton, created in the static block, that holds the Android Context used to
 * register and unregister connectivity-change receivers. Both calls do nothing until
 * setApplicationContext has supplied a context.
 */
package com.wellebex.message.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class H5Application {
	private Context mContext;
	private static H5Application self;
	
	static
	{
		self = new H5Application();
	}
	
	public static H5Application getInstance() {
		return self;
	}
	
	public void setApplicationContext(Context ctx) {
		mContext = ctx;
	}
	
	public void registerNetworkReceiver(BroadcastReceiver receiver) {
		if (mContext != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(receiver, filter);
		}
	}
	
	public void unregisterNetworkReceiver(BroadcastReceiver receiver) {
		if (mContext != null) {
			try {
				// Android throws when a receiver is not registered. Swallowing it lets callers
				// unregister unconditionally.
				mContext.unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
	
	public Context getmContext() {
		return mContext;
	}

}
