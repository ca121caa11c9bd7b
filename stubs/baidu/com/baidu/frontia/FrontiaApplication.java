/*
 * A stand-in for the push service's base Application: a plain Application that registers with no
 * push service, so a push arrives only when a test delivers it (api.FrontiaPushMessageReceiver).
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {

}
