/*
 * Receives WeChat's replies and hands each one to the pending plugin call. Whether WeChat starts
 * this activity fresh or delivers a new intent to it, the intent goes through handleIntent, which
 * calls back into onResp. onResp builds the result, resolves and clears the static currentCall
 * that WxMiniProgramPlugin set, then closes the activity.
 */
package com.zennevel.androidapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调入口 Activity
 * 必须命名为 {包名}.wxapi.WXEntryActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/** 由 WxMiniProgramPlugin 设置，微信回调后 resolve */
	public static PluginCall currentCall = null;

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest WeChat intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		JSObject result = new JSObject();
		result.put("errCode", baseResp.errCode);
		result.put("errStr", baseResp.errStr);
		result.put("transaction", baseResp.transaction);
		// 19：拉起小程序的回调类型
		if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			result.put("type", "miniProgram");
		}
		// openId is added only when a call is waiting; every reply resolves, whatever its errCode.
		if (currentCall != null) {
			result.put("openId", baseResp.openId);
			currentCall.resolve(result);
			System.out.println("WXEntryActivity小程序返回结果baseResp: " +result+ baseResp.errCode + "/" +baseResp.errStr + "/"  + baseResp.transaction + "/" + baseResp.getType() + "/"+ baseResp.transaction +"/" +baseResp.openId );
			currentCall = null;
		}
		// finish runs after each reply so this activity does not stay open.
		finish();
	}
}
