/*
 * A stand-in for the push service's base Application: a plain Application that registers with no
 * push service, so no push ever arrives.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {

}
