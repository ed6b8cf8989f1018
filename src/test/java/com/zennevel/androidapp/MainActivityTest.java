/*
 * Tests, under Robolectric, how MainActivity's Capacitor bridge and the WxMiniProgram plugin
 * launch a WeChat mini program and hand back WeChat's answer. Setup builds the activity; call()
 * posts a plugin message through the WebView's androidBridge interface, and idle() runs queued
 * work and returns the last JavaScript the bridge evaluated, which carries the plugin's reply.
 * WeChatApp.install() makes WeChat present, and leave() produces the intent that reaches
 * WXEntryActivity. WXEntryActivity.currentCall is checked to be set only while a launch waits for
 * an answer.
 */
package com.zennevel.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.zennevel.androidapp.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Bridge bridge;
	private WebView view;

	@Before
	public void launch() {
		// Gives Robolectric a current WebView package with a version name, set before the activity
		// is built so its setup can find one.
		PackageInfo webView = new PackageInfo();
		webView.versionName = "120.0";
		ShadowWebView.setCurrentWebViewPackage(webView);
		bridge = Robolectric.setupActivity(MainActivity.class).getBridge();
		view = bridge.getWebView();
	}

	/** Calls the plugin as the web app does; returns what the bridge evaluated in the WebView since. */
	private String call(String method, String options) {
		// Resets the last evaluated script to "" so a call whose promise stays pending returns "",
		// as the resolving test expects, rather than an earlier reply.
		view.evaluateJavascript("", null);
		((MessageHandler) shadowOf(view).getJavascriptInterface("androidBridge")).postMessage(
				"{type:'message',callbackId:'1',pluginId:'WxMiniProgram',methodName:'" + method + "',options:" + options + "}");
		return idle();
	}

	private String idle() {
		// Plugin work may run on other loopers, so each one is drained first.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		// The main looper is idled again to run anything the other loopers posted back to it.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	@Test
	public void start() {
		assertTrue(bridge.getPlugin("WxMiniProgram").getInstance() instanceof WxMiniProgramPlugin);
		assertEquals("http://localhost", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getKeepScreenOn());
	}

	@Test
	public void isWechatInstalled() {
		assertTrue(call("isWechatInstalled", "{}").contains("{\"isInstalled\":false}"));
		WeChatApp.install();
		assertTrue(call("isWechatInstalled", "{}").contains("{\"isInstalled\":true}"));
	}

	@Test
	public void launchMiniProgramRejects() {
		assertTrue(call("launchMiniProgram", "{}").contains("miniProgramAppId is required"));
		assertTrue(call("launchMiniProgram", "{miniProgramAppId:''}").contains("miniProgramAppId is required"));
		assertTrue(call("launchMiniProgram", "{miniProgramAppId:'gh_1'}").contains("微信未安装"));
		WeChatApp.install();
		assertTrue(call("launchMiniProgram", "{miniProgramAppId:'gh_1',type:3}").contains("唤起小程序失败"));
		assertNull(WXEntryActivity.currentCall);
	}

	@Test
	public void launchMiniProgramResolvesWithWeChatAnswer() {
		WeChatApp weChat = WeChatApp.install();
		// "" means nothing was evaluated: the promise waits for WeChat's answer instead of
		// resolving at once.
		assertEquals("", call("launchMiniProgram", "{miniProgramAppId:'gh_1',path:'pages/a?b=1',type:2}"));
		assertEquals("gh_1 pages/a?b=1 2", weChat.miniProgram + " " + weChat.path + " " + weChat.type);
		assertNotNull(WXEntryActivity.currentCall);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChat.leave(-2, "back", "t1", "o1")).setup().get();
		assertTrue(idle().contains("\"success\":true,\"data\":{\"errCode\":-2,\"errStr\":\"back\",\"transaction\":\"t1\",\"type\":\"miniProgram\",\"openId\":\"o1\"}"));
		assertTrue(entry.isFinishing());
		assertNull(WXEntryActivity.currentCall);
	}

	@Test
	public void entryDropsAnswerWithNoCallWaiting() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.install().leave(0, "ok", "t1", "o1")).setup().get();
		// Nothing was ever evaluated in this test, so null shows the answer produced no reply.
		assertNull(idle());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void entryHandlesAnswerReachingRunningActivity() {
		WeChatApp weChat = WeChatApp.install();
		// The entry activity is already running with an empty intent, so the answer has to arrive
		// through newIntent.
		ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
		call("launchMiniProgram", "{miniProgramAppId:'gh_1'}");
		// The reply returned here is the first launch being rejected; the second stays pending
		// until the t2 answer resolves it.
		assertTrue(call("launchMiniProgram", "{miniProgramAppId:'gh_2'}").contains("已被新的唤起请求取代"));
		Intent answer = weChat.leave(0, "ok", "t2", "o2");
		entry.newIntent(answer);
		assertTrue(idle().contains("\"transaction\":\"t2\""));
		assertSame(answer, entry.get().getIntent());
		assertTrue(entry.get().isFinishing());
	}
}
