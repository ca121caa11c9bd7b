package com.caldadex.activity;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.caldadex.activity.utils.Utils;

/**
 * Push receiver: a successful bind saves channel_id and user_id (sent at login); a message opens
 * the screen it names.
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// Only a bind with error code 0 is saved. A failed bind leaves the channel_id and user_id
		// from an earlier bind in place.
		if (errorCode == 0) {
			Utils.saveToSP(context, "Push_info", "PushChannelid_info", channelId);
			Utils.saveToSP(context, "Push_info", "PushUserid_info", userId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// The raw message is kept before pushActivity(0) runs. customContentString is not used.
		CaldaDexApplication.getApplication().setPushJosn(message);
		CaldaDexApplication.getApplication().pushActivity(0);
	}
}
