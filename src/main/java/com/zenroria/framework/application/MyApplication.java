/*
 * Application class that adds nothing to FrontiaApplication's startup.
 */
package com.zenroria.framework.application;

import com.baidu.frontia.FrontiaApplication;

public class MyApplication extends FrontiaApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
