/*
 * Captures app-wide state when the application is created: the context, and an app key read from
 * module configuration, both kept in static fields. MyPayYHJmodule and WXPayEntryActivity read
 * these statics later, so the create hook must have run before either of them uses APPID.
 */
package com.dorrobex.moduleDemo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class EasDelegate extends ApplicationDelegate {

	public static Context applicationContext = null;

	/**
	 * Holds only the most recent caller's context, because each pay call overwrites it.
	 */
	public static UZModuleContext moduleContext=null;

	public static String APPID = "";

	@Override
	public void onApplicationCreate(Context applicationContext, AppInfo info) {
		this.applicationContext = applicationContext;
		APPID = info.getFeatureValue("MyYHJModule", "yhjwxappkey");
		Log.e("kkk"," 获取到的wxappkey == "+APPID);

	}

	@Override
	public void onActivityResume(Activity activity, AppInfo info) {
		// 界面起来时调用

	}

	@Override
	public void onActivityPause(Activity activity, AppInfo info) {
		// 界面不可见时调用
	}

	@Override
	public void onActivityFinish(Activity activity, AppInfo info) {
		// 界面关闭时调用
	}

}
