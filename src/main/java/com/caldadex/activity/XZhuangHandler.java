/*
 * Delivers server replies to one XZhuangContext on the thread whose looper was current when the
 * handler was built. A SUCCESS message goes first to notifyDataChanged and then to
 * handleSuccessMessage. Every other code goes to handleErrorMessage. cancelDialog runs in finally,
 * so the dialog closes even when a callback throws, and that exception is dropped.
 */
package com.caldadex.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class XZhuangHandler extends Handler {

	private XZhuangContext context;
	public XZhuangHandler(XZhuangContext context) {
		super();
		this.context = context;
	}



	@Override
	public void handleMessage(Message msg) {

		int what = msg.what;// 获取消息状态

		try {
			JSONObject json = (JSONObject) msg.obj;

			switch (what) {
			case ExceptionConstant.SUCCESS:

				callBack(json);

				this.context.handleSuccessMessage(msg);
				break;

			default:
				context.handleErrorMessage(msg);
				break;
			}
		} catch (Exception e) {
			// 处理失败时忽略，仅关闭对话框
		} finally {
			this.context.cancelDialog();
		}
	}


	public void callBack(JSONObject ob) {
		context.notifyDataChanged(ob);
	}

}
