/*
 * Starts the Capacitor bridge activity with the WeChat mini-program plugin registered, keeping the
 * screen on while its web view is shown.
 */
package com.zennevel.androidapp;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 注册微信自定义插件（必须在 super.onCreate 之前）
		registerPlugin(WxMiniProgramPlugin.class);
		super.onCreate(savedInstanceState);

		bridge.getWebView().setKeepScreenOn(true);
	}
}
