/*
 * Sends each SOAP 1.1 call on its own background thread and turns the outcome into a JSON Message.
 * getConnect builds the request from paired name and value lists and calls the service. It then
 * sends SUCCESS with the reply text under body, or SYSTEM_ERROR with message, method and
 * errorType. dispatch routes the message to the handler of the screen whose key was passed, or it
 * goes to the application's default handler when the key is null. XZhuangHandler then hands it to
 * that screen's callbacks.
 */
package com.caldadex.activity;

import android.os.Message;

import com.caldadex.activity.utils.Constants;
import com.caldadex.activity.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class XzhuangConnectClient {

	/**
	 * Base address, which the caldadex.server system property can override. The location is
	 * appended to it for the endpoint, the SOAP action and the namespace.
	 */
	public String URL_Url = System.getProperty("caldadex.server", "http://app.campus-store.example/app");
	/**
	 * Fetched from the application once, when the client is constructed.
	 */
	XZhuangHandler defaultHandler = CaldaDexApplication.getContext().getRoyaHandler();

	/**
	 * SOAP 查询
	 * 
	 * @param key
	 *            参数名
	 * @param volue
	 *            参数值
	 * @param getAtc
	 *            activity名称
	 * @param methodName
	 *            WebService方法名
	 * @param location
	 *            站点
	 */
	public void getConnect(final ArrayList<Object> key,
			final ArrayList<Object> volue, final String getAtc,
			final String methodName, final String location) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!Utils.isNetworkConnected(CaldaDexApplication.getContext())) {
					// Offline, these four methods are skipped silently and their callers get no
					// message. Every other method gets an error with errorType "1".
					if ("getAdvertBoard".equals(methodName)) {
						
					}else if ("title".equals(methodName)) {
						
					}else if ("bind".equals(methodName)) {
						
					}else if ("bindLecturer".equals(methodName)) {
						
					}else {
						
						try {
							Message msg = new Message();
							msg.what = ExceptionConstant.SYSTEM_ERROR;
							JSONObject json = new JSONObject();
							json.put("message", "获取数据失败!");
							json.put("method", methodName);
							json.put("errorType", "1");
							msg.obj = json;

							if (getAtc != null) {
								dispatch(msg, getAtc);
							} else {
								defaultHandler.sendMessage(msg);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				} else {
					String customizeUrl = URL_Url.replaceFirst("^http://", "https://") + location;
					String SOAP_ACTION = URL_Url + location + "#" + methodName;
					String NAMESPACE = URL_Url + location;

					SoapObject rpc = new SoapObject(NAMESPACE, methodName);

					if (key != null) {
						// Pairs name i with value i, so the value list must be at least as long as
						// the name list and in the same order. Names are taken with toString.
						for (int i = 0; i < key.size(); i++) {
							rpc.addProperty(key.get(i).toString(), volue.get(i));
						}
					}

					System.out.println(methodName + "=soapAction--->"
							+ SOAP_ACTION);
					System.out.println(methodName + "=soapObject--->"
							+ rpc.toString());
					// 校验参数在打印之后加入，避免写入日志
					rpc.addProperty("validate", "VALIDATE_TOKEN_PLACEHOLDER");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);

					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);

					// 调用WebService
					HttpTransportSE httpSE = new HttpTransportSE(customizeUrl,
							25000);

					httpSE.debug = true;

					try {
						// Blocks this worker thread until a reply arrives or the timeout passes.
						// An IOException becomes an error with errorType "0", while an
						// XmlPullParserException ends the thread without sending any message.
						httpSE.call(SOAP_ACTION, envelope);
					} catch (IOException e) {
						e.printStackTrace();
						
							try {
								Message msg = new Message();
								msg.what = ExceptionConstant.SYSTEM_ERROR;
								JSONObject json = new JSONObject();
								json.put("message", "获取数据失败!");
								json.put("method", methodName);
								json.put("errorType", "0");
								msg.obj = json;

								if (getAtc != null) {
									dispatch(msg, getAtc);
								} else {
									defaultHandler.sendMessage(msg);
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						
						return;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						return;
					}

					SoapObject object = null;
					// A SOAP fault is no SoapObject; it is left null and answered as a failure below.
					if (envelope.bodyIn instanceof SoapObject)
						object = (SoapObject) envelope.bodyIn;

					if (object != null) {

						// Property 0 is taken as the whole result string, which the receiving
						// screen later parses as JSON.
						String bodyResult = object.getProperty(0).toString();
						System.out.println("result--> " + methodName + "  "
								+ bodyResult);
						
						// The advertisement board reply is also passed to Utils.saveToSP under
						// Constants.ADV_INFO and ADV_INFO_KEY.
						if ("getAdvertBoard".equals(methodName)) {
							Utils.saveToSP(CaldaDexApplication.getContext(),
									Constants.ADV_INFO, Constants.ADV_INFO_KEY,
									bodyResult);
						}

						try {
							Message msg = new Message();
							JSONObject json = new JSONObject();
							msg.obj = json;
							msg.what = ExceptionConstant.SUCCESS;
							json.put("body", bodyResult);
							json.put("bodyType", "JSONObject");
							json.put("method", methodName);
							if (getAtc != null) {
								dispatch(msg, getAtc);
							} else {
								defaultHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						// Reported the same way as a network failure, with errorType "0".
						try {
							Message msg = new Message();
							msg.what = ExceptionConstant.SYSTEM_ERROR;
							JSONObject json = new JSONObject();
							msg.obj = json;
							json.put("message", "获取数据失败!");

							json.put("method", methodName);
							json.put("errorType", "0");

							if (getAtc != null) {
								dispatch(msg, getAtc);
							} else {
								defaultHandler.sendMessage(msg);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}

					}

				}
			}
		}).start();
	}

	/**
	 * Looks up the screen registered under className and sends a copy of the message to its
	 * handler. If no screen or handler is found, the message is dropped.
	 */
	private static void dispatch(Message msg, String className) throws InterruptedException {
		XZhuangContext context = CaldaDexApplication.getContext().getBaseActivity(
				className);

		if (context != null) {

			XZhuangHandler handler = context.getRoyaHandler();
			if (handler != null) {
				Message m = new Message();
				m.copyFrom(msg);
				handler.sendMessage(m);
			}
		}
	}
}
