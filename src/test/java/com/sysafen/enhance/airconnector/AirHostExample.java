/*
 * Loads the extension, calls its functions in the order ActionScript would, and prints each result
 * with the broadcasts and dialogs that call produced. It runs as a single Robolectric test. The
 * system properties enhanced, placement and trigger choose the mode and the showRewardedAd
 * arguments. initialize runs first, and the context is disposed before the extension.
 */
package com.sysafen.enhance.airconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.adlayer.AdLayerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/**
 * Plays the AIR runtime's part: loads the extension and calls its functions as ActionScript would.
 * Run: mvn -q test -Dtest=AirHostExample -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dplacement=…] [-Dtrigger=…] [-Denhanced=true]
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
	private Activity activity;
	/**
	 * Number of broadcasts already printed, so each call prints only the ones it added to
	 * Robolectric's growing list.
	 */
	private int broadcastsSeen;
	/**
	 * Same as broadcastsSeen, counted over shown dialogs.
	 */
	private int dialogsSeen;

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		activity = Robolectric.setupActivity(Activity.class);
		// Boolean.getBoolean is true only when the property equals "true" in any case, so an unset
		// property gives the plain mode.
		if (Boolean.getBoolean("enhanced")) {
			Bundle metaData = new Bundle();
			// The fgl.is_injected flag plus a receiver for com.sysafen.INVOKE make the connector's
			// commands get answered: refreshState with onRewardAdReceived, and showRewardedAd with
			// onRewardGranted.
			metaData.putBoolean("fgl.is_injected", true);
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
					.applicationInfo.metaData = metaData;
			activity.registerReceiver(new AdLayerReceiver(), new IntentFilter("com.sysafen.INVOKE"));
		}

		EnhanceAirExtension extension = new EnhanceAirExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Bound before getFunctions and before any call, since the functions read the activity and
		// send status events through this listener.
		context.activity = activity;
		context.statusEventListener = (code, level) ->
				System.out.println("status event: code=" + code + " level=" + level);
		Map<String, FREFunction> functions = context.getFunctions();

		call(functions, context, "initialize");
		call(functions, context, "isRewardedAdReady");
		call(functions, context, "showInterstitialAd");
		call(functions, context, "showRewardedAd", argument("placement"), argument("trigger"));
		context.dispose();
		extension.dispose();
	}

	private static FREObject argument(String property) {
		String value = System.getProperty(property);
		// An unset property yields a null argument, which showRewardedAd receives as is.
		return value == null ? null : FREObject.newObject(value);
	}

	private void call(Map<String, FREFunction> functions, FREContext context, String name, FREObject... args) {
		FREObject result = functions.get(name).call(context, args);
		// Idling the main looper runs posted work, such as local broadcasts and dialogs, before
		// anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		// getAsBool throws IllegalStateException when the result holds something other than a
		// Boolean.
		System.out.println(name + " returned " + (result == null ? "null" : result.getAsBool()));

		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
			Intent intent = broadcasts.get(broadcastsSeen);
			System.out.println("broadcast " + intent.getAction() + " " + intent.getExtras());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			// Every shown dialog is cast to AlertDialog, so a dialog of another kind would throw
			// ClassCastException.
			AlertDialog dialog = (AlertDialog) dialogs.get(dialogsSeen);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
