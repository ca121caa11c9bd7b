/*
 * A stand-in for the push service's message receiver base: the app's receiver, declared in the
 * manifest for the two actions below, gets the bind answer in onBind and a message in onMessage.
 * The stand-in service sends nothing by itself: deliverBind and deliverMessage, called by a test,
 * broadcast to the app what the service would.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			// customContentString is always null in this stub; the real receiver passes the custom
			// content of the push.
			onMessage(context, intent.getStringExtra("message_string"), null);
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			// appid and requestId are always null in this stub, unlike the real receiver, which
			// passes the service's values.
			onBind(context, intent.getIntExtra("error_msg", 0), null, intent.getStringExtra("user_id"),
					intent.getStringExtra("channel_id"), null);
		}
	}

	/** The service's answer to the app's registration: bound (error 0) with these ids. */
	public static void deliverBind(Context context, String userId, String channelId) {
		context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("error_msg", 0).putExtra("user_id", userId).putExtra("channel_id", channelId));
	}

	/** A message (the payload the server pushed) arriving for the app. */
	public static void deliverMessage(Context context, String message) {
		context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
				.putExtra("message_string", message));
	}
}
