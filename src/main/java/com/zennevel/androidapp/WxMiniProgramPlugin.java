/*
 * Exposes two JavaScript-callable methods: one reports whether WeChat is installed, the other
 * opens a WeChat mini program through the WeChat SDK. load creates and registers the SDK handle
 * that both methods use, so it must run before either is called. A launch does not settle its call
 * here; it parks the call in WXEntryActivity's static currentCall, which that activity resolves
 * when WeChat replies.
 */
package com.zennevel.androidapp;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.zennevel.androidapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信小程序跳转插件
 * 通过 WXLaunchMiniProgram.Req 拉起微信小程序，结果由 WXEntryActivity 回传
 */
@CapacitorPlugin(name = "WxMiniProgram")
public class WxMiniProgramPlugin extends Plugin {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI wxApi;

	@Override
	public void load() {
		// The false argument turns off the SDK's signature check.
		wxApi = WXAPIFactory.createWXAPI(getContext(), WX_APP_ID, false);
		wxApi.registerApp(WX_APP_ID);
	}

	/**
	 * 拉起微信小程序
	 * @param call  miniProgramAppId（必填）
	 *              path（可选，默认空）
	 *              type（可选，默认 0）
	 */
	@PluginMethod
	public void launchMiniProgram(PluginCall call) {
		String miniProgramAppId = call.getString("miniProgramAppId");
		String path = call.getString("path", "");
		int type = call.getInt("type", 0);

		// A missing or empty id is rejected before any WeChat check or change to the shared slot.
		if (miniProgramAppId == null || miniProgramAppId.isEmpty()) {
			call.reject("miniProgramAppId is required");
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			call.reject("微信未安装");
			return;
		}

		// 保存 call，等 WXEntryActivity 回调后 resolve
		if (WXEntryActivity.currentCall != null) {
			WXEntryActivity.currentCall.reject("已被新的唤起请求取代");
		}
		WXEntryActivity.currentCall = call;

		// currentCall holds only one pending call; a second launch before the callback rejects
		// the first.
		WXLaunchMiniProgram.Req launchReq = new WXLaunchMiniProgram.Req();
		launchReq.userName = miniProgramAppId;
		launchReq.path = path;
		launchReq.miniprogramType = type;

		// When sendReq returns false, no reply will come, so the parked call is rejected and
		// cleared to leave the slot empty for the next launch.
		boolean sent = wxApi.sendReq(launchReq);
		if (!sent) {
			call.reject("唤起小程序失败");
			WXEntryActivity.currentCall = null;
		}
		// 成功时不在这里 resolve，由 WXEntryActivity.onResp 回调触发
	}

	/**
	 * 检测微信是否已安装
	 */
	@PluginMethod
	public void isWechatInstalled(PluginCall call) {
		boolean installed = wxApi.isWXAppInstalled();
		call.resolve(new JSObject().put("isInstalled", installed));
	}
}
