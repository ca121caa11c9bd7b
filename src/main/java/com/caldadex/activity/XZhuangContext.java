/*
 * Lists what a screen must offer so server replies can reach it: its handler, an identifying key,
 * data and error callbacks, and dialog dismissal.
 */
package com.caldadex.activity;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

public interface XZhuangContext {

	public void notifyDataChanged(JSONObject ob);
	public Context getActivity();
	public int handleErrorMessage(Message msg);
	public int handleSuccessMessage(Message msg);
	public XZhuangHandler getRoyaHandler();
	public void cancelDialog();
	
	public String getActivityKey();
}
