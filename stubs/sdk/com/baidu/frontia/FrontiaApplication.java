/*
 * Stand-in for Baidu Frontia's application class (Baidu's push service is not rebuilt here):
 * a plain Application, so that the app's MyApplication starts as it would.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
