/*
 * Exposes four ActionScript-callable functions by name, each forwarding to the static
 * FGLConnector. initialize must be called first, because the show calls check the activity it
 * stores. Each function catches exceptions and logs them, so a failure returns null to the
 * ActionScript caller. The rewarded-ad function also passes a callback that turns a reward grant
 * into an asynchronous status event on this context.
 */
package com.sysafen.enhance.airconnector;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.connector.FGLConnector;

import java.util.HashMap;
import java.util.Map;

public class EnhanceAirExtensionContext extends FREContext {
	
	public static final String TAG = "FGLSDK::EnhanceAirExtensionContext";
	
	@Override
	public void dispose() {
		
	}

	/**
	 * Builds a new map on each call; the keys are the names the ActionScript side calls, so
	 * renaming one breaks that call.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
				
		Log.d(TAG, "getFunctions");
		
		functionMap.put("initialize", new EnhanceFREInitialize());		
		functionMap.put("showInterstitialAd", new EnhanceFREShowInterstitialAd());
		functionMap.put("isRewardedAdReady", new EnhanceFREIsRewardedAdReady());		
		functionMap.put("showRewardedAd", new EnhanceFREShowRewardedAd());
		
		return functionMap;
	}

	
	public class EnhanceFREInitialize implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				Log.d(TAG, "initialize");
				FGLConnector.initialize(context.getActivity());
			} catch (Exception ex) {
				Log.e(TAG, "exception in context:" + ex.toString());
			}
			return null;
		}			
	}
	
	public class EnhanceFREShowInterstitialAd implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				Log.d(TAG, "showInterstitialAd");
				FGLConnector.showInterstitialAd();				
			} catch (Exception ex) {
				Log.e(TAG, "exception in EnhanceFREShowInterstitialAd:" + ex.toString());
			}
			return null;
		}			
	}
	
	public class EnhanceFREIsRewardedAdReady implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject result = null;
			try {
				// Wraps the connector's boolean flag; if wrapping throws, null is returned rather
				// than false.
				result = FREObject.newObject(FGLConnector.isRewardedAdReady());
			} catch (Exception ex) {
				Log.e(TAG, "Exception in EnhanceFREIsRewardedAdReady:" + ex.toString());
				ex.printStackTrace();
			}
			return result;
		}			
	}
	
	public class EnhanceFREShowRewardedAd implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {				
				// Expects two string arguments, placement then trigger; with fewer, indexing
				// throws, which is caught and logged below, so no ad is requested.
				final String placement = args[0].getAsString();
				// Only the exact string TRIGGER_EVENT selects the event trigger; any other value,
				// e.g. "event", falls back to TRIGGER_USER_ACTION.
				FGLConnector.Trigger triggerType = args[1].getAsString().equals("TRIGGER_EVENT")? FGLConnector.Trigger.TRIGGER_EVENT: FGLConnector.Trigger.TRIGGER_USER_ACTION;
				
				Log.d(TAG, "showRewardedAd");
				FGLConnector.showRewardedAd(placement, triggerType, new Runnable() {
				
					@Override
					public void run() {
						Log.i(TAG, "onRewardGranted");	
						dispatchStatusEventAsync("onRewardGranted", "");
					}
				});
				
			} catch (Exception ex) {
				Log.e(TAG, "exception in EnhanceFREShowRewardedAd:" + ex.toString());
				ex.printStackTrace();
			}
			return null;
		}
					
	}
}
