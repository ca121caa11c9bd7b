package com.caldadex.activity;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.caldadex.activity.utils.Utils;

/**
 * 推送消息接收：绑定成功后保存channel_id和user_id（登录时上传），收到消息后打开消息指定的界面
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		if (errorCode == 0) {
			Utils.saveToSP(context, "Push_info", "PushChannelid_info", channelId);
			Utils.saveToSP(context, "Push_info", "PushUserid_info", userId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		CaldaDexApplication.getApplication().setPushJosn(message);
		CaldaDexApplication.getApplication().pushActivity(0);
	}
}
