/*
 * Logs each JPush broadcast by its action; registration, a custom message, a received notification
 * and an opened notification each get their own log line, and any other action is logged as
 * unhandled. Nothing else is read from the intent or acted on.
 */
package com.galmetra.qmsd.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JPushReceiver extends BroadcastReceiver {
	/**
	 * The tag is built from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName() + "-->>";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "收到JPUSH推送消息：action is " + intent.getAction());
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.i(TAG, "JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.i(TAG, "接受到推送下来的自定义消息");
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.i(TAG, "接受到推送下来的通知");
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.i(TAG, "用户点击打开了通知");

		} else {
			Log.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
