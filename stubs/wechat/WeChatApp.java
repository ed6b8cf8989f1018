/*
 * Stand-in for the WeChat app: install() adds its package and the provider that the WeChat OpenSDK queries to launch a
 * mini program; leave() answers as WeChat does when the user leaves the mini program.
 */
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class WeChatApp extends ContentProvider {
	/** What the last launch asked for. */
	public String miniProgram, path, type;

	public static WeChatApp install() {
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.Launcher");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);
		return Robolectric.setupContentProvider(WeChatApp.class, "com.tencent.mm.sdk.comm.provider");
	}

	/** A launch: args are appId, userName, path, type and extData. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		miniProgram = args[1];
		path = args[2];
		type = args[3];
		return null;
	}

	/** Returns the intent that starts the app's WXEntryActivity with the answer. */
	public Intent leave(int errCode, String errStr, String transaction, String openId) {
		WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
		resp.errCode = errCode;
		resp.errStr = errStr;
		resp.transaction = transaction;
		resp.openId = openId;
		MMessageActV2.Args message = new MMessageActV2.Args();
		message.bundle = new Bundle();
		resp.toBundle(message.bundle);
		message.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		message.targetPkgName = getContext().getPackageName();
		message.targetClassName = message.targetPkgName + ".wxapi.WXEntryActivity";
		MMessageActV2.send(getContext(), message);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
