/*
 * Callbacks for a request: onStart, then onSuccess or onFail; onProgress does nothing unless
 * overridden.
 */
package com.galmetra.qmsd.common.network;

public abstract class NetworkCallBack {
	
	public abstract void onStart();
	public abstract void onSuccess(final String result);
	public abstract void onFail(NetworkStatus ns);
	public void onProgress(int current, int total, int progress) {}
}
