/*
 * Drives the extension's functions by name against a fresh Robolectric activity in each test.
 * After every call and every simulated event, the main looper is idled so broadcasts and dialogs
 * settle before asserting. The ad layer is imitated by sending local com.sysafen.ADSORB_EVENT
 * broadcasts. The connector's outgoing com.sysafen.INVOKE broadcasts are read back from the
 * application shadow. Status events are recorded as code|level strings.
 */
package com.sysafen.enhance.airconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.connector.FGLConnector;
import com.sysafen.enhance.connector.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Drives the connector through the extension, as the AIR runtime joins them. */
@RunWith(RobolectricTestRunner.class)
public class EnhanceAirExtensionTest {
	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;
	/**
	 * For example, code onRewardGranted with an empty level is stored as "onRewardGranted|".
	 */
	private final List<String> statusEvents = new ArrayList<>();

	@Before
	public void loadExtension() {
		activity = Robolectric.setupActivity(Activity.class);
		EnhanceAirExtension extension = new EnhanceAirExtension();
		extension.initialize();
		context = extension.createContext("");
		context.activity = activity;
		context.statusEventListener = (code, level) -> statusEvents.add(code + "|" + level);
		functions = context.getFunctions();
	}

	private FREObject call(String name, FREObject... args) {
		FREObject result = functions.get(name).call(context, args);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private boolean rewardedAdReady() {
		// Throws IllegalStateException if isRewardedAdReady returns something other than a
		// Boolean.
		return call("isRewardedAdReady").getAsBool();
	}

	private void adLayerEvent(String type) {
		LocalBroadcastManager.getInstance(activity)
				.sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", type));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastInvoke() {
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Fails with IndexOutOfBoundsException when no broadcast has been sent at all.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.sysafen.INVOKE", last.getAction());
		return last;
	}

	/**
	 * Must run before initialize, which is when the connector reads this metadata flag.
	 */
	private void injected() {
		Bundle metaData = new Bundle();
		metaData.putBoolean("fgl.is_injected", true);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	private void assertLastDialog(int title, int message) {
		// getLatestDialog returns the most recent dialog, which is cast to AlertDialog to compare
		// title and message with the given string resources.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void initializeAsksForStateAndMakesRewardedAdsReadyWhenNotInjected() {
		assertNull(call("initialize"));
		assertEquals("refreshState", lastInvoke().getStringExtra("command"));
		// Without the metadata flag the connector reports itself not enhanced.
		assertFalse(FGLConnector.isEnhanced());
		adLayerEvent("onRewardAdFailed");
		assertFalse(rewardedAdReady());

		call("initialize");
		// A second initialize restores readiness after the failure event.
		assertTrue(rewardedAdReady());
		adLayerEvent("onRewardAdFailed");
		assertFalse("the receiver is registered again", rewardedAdReady());
	}

	@Test
	public void notInjectedShowsSimulatedAdsAndPassesPlacementAndTrigger() {
		call("initialize");
		call("showInterstitialAd");
		assertEquals("showAd", lastInvoke().getStringExtra("command"));
		assertLastDialog(R.string.test_interstitial_ad_title, R.string.test_simulated_interstitial_ad_message);

		// showRewardedAd returns null and passes placement and trigger through as INVOKE extras.
		assertNull(call("showRewardedAd", FREObject.newObject("level_end"), FREObject.newObject("TRIGGER_EVENT")));
		Intent invoke = lastInvoke();
		assertEquals("showRewardedAd", invoke.getStringExtra("command"));
		assertEquals("level_end", invoke.getStringExtra("placement"));
		assertEquals("TRIGGER_EVENT", invoke.getStringExtra("trigger"));
		assertLastDialog(R.string.test_rewarded_ad_title, R.string.test_simulated_rewarded_ad_message);

		call("showRewardedAd", FREObject.newObject("level_end"), FREObject.newObject("trigger_event"));
		// The lowercase trigger_event is not the exact TRIGGER_EVENT, and it is sent as
		// TRIGGER_USER_ACTION.
		assertEquals("TRIGGER_USER_ACTION", lastInvoke().getStringExtra("trigger"));
	}

	@Test
	public void injectedShowsNoDialogAndFollowsTheAdLayersEvents() {
		injected();
		call("initialize");
		assertTrue(FGLConnector.isEnhanced());
		adLayerEvent("onRewardAdFailed");
		assertFalse(rewardedAdReady());
		adLayerEvent("onRewardAdReceived");
		assertTrue(rewardedAdReady());

		call("showInterstitialAd");
		call("showRewardedAd", FREObject.newObject("level_end"), FREObject.newObject("TRIGGER_EVENT"));
		assertEquals("showRewardedAd", lastInvoke().getStringExtra("command"));
		// Checked over the whole test: in injected mode neither show call opened any dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void rewardGrantedSendsOneStatusEvent() {
		call("initialize");
		call("showRewardedAd", FREObject.newObject("level_end"), FREObject.newObject("TRIGGER_EVENT"));
		// An unknown reward event sends no status event and leaves the rewarded ad ready.
		adLayerEvent("onRewardUnknown");
		assertTrue(statusEvents.isEmpty());
		assertTrue(rewardedAdReady());

		adLayerEvent("onRewardGranted");
		// A repeated grant adds no second status event.
		adLayerEvent("onRewardGranted");
		assertEquals(List.of("onRewardGranted|"), statusEvents);
	}

	@Test
	public void showRewardedAdWithAMissingArgumentReturnsNullAndBroadcastsNothing() {
		call("initialize");
		// With the trigger missing, no INVOKE is sent, so the last broadcast is still refreshState
		// from initialize.
		assertNull(call("showRewardedAd", FREObject.newObject("level_end")));
		assertEquals("refreshState", lastInvoke().getStringExtra("command"));
	}
}
