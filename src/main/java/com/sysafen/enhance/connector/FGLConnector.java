/*
 * Static bridge to an ad component reached through broadcasts. initialize stores the activity and
 * registers a local receiver, and each show call sends a "com.sysafen.INVOKE" command broadcast.
 * Events return as local "com.sysafen.ADSORB_EVENT" broadcasts, which update the rewarded-ad flag
 * or run the stored reward callback. When the app's metadata does not mark it as injected, ads are
 * shown as plain dialogs and rewarded ads start out ready. All state is static and shared, so
 * initialize must run before the show calls, which otherwise only log an error.
 */
package com.sysafen.enhance.connector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

public class FGLConnector {

	private static final String CONNECTOR_VERSION = "1.1.0";
	private static final String TAG = "FGLEnhanceConnector";
	
	/**
	 * Set by initialize and read by isEnhanced and the show calls; null means not initialized.
	 */
	static Activity mActivity = null;
	static EnhanceEventIntentReceiver mReceiver = null;
	
	/**
	 * Holds the callback of the latest showRewardedAd; a newer call replaces it, and the receiver
	 * clears it when running it, so one callback runs at most once.
	 */
	private	static Runnable mOnRewardGrantedCallback;
	private static Object mSyncObject = new Object();
	/**
	 * Starts false; set true by initialize in simulated mode or by an onRewardAdReceived event,
	 * and false by onRewardAdFailed.
	 */
	private static boolean mRewardedAdsAvailable = false;
	
	public static void initialize(Activity activity) {
		Log.d(TAG, "initialize enhance connector version " + CONNECTOR_VERSION);
		
		// On re-initialization the old receiver is unregistered from the old activity first, so it
		// stops getting events; both fields are reset even if unregistering fails.
		if(mReceiver != null && mActivity != null) {
			Log.d(TAG, "unregister receiver");
			try {				
				LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
			} catch (Exception ex) {
				Log.d(TAG, "exception unregistering receiver: " + ex.toString());
				ex.printStackTrace();
			} catch (Error er) {
				Log.e(TAG, "error unregistering receiver: " + er.toString());
				er.printStackTrace();
			}
			mReceiver = null;
			mActivity = null;
		}
	
		if(mReceiver == null) {  
			Log.d(TAG, "register receiver");
			mActivity = activity;
			
			try {
				// setup listening to enhance events
				IntentFilter iFilter = new IntentFilter();
				iFilter.addAction("com.sysafen.ADSORB_EVENT");
				mReceiver= new EnhanceEventIntentReceiver();
				LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, iFilter);
			} catch (Exception ex) {
				Log.e(TAG, "exception registering receiver: " + ex.toString());
				ex.printStackTrace();
			} catch (Error er) {
				Log.e(TAG, "error registering receiver: " + er.toString());
				er.printStackTrace();
			}
			
			try {
				// Asks for a refreshState command; any failure to send is ignored.
				mActivity.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", "refreshState"));
			} catch (Exception ex) {
			}	
			
			// Without Enhance, rewarded ads are simulated and therefore always available.
			if (isEnhanced() == false) {
				mRewardedAdsAvailable = true;
			}
		}
	}
	
	/**
	 * Reads the boolean fgl.is_injected from the application's manifest metadata; returns false
	 * when not initialized, when the metadata or key is absent, or when the lookup throws.
	 */
	public static boolean isEnhanced() {
		boolean value = false;

		if(mActivity != null)
		{
			try
			{
				ApplicationInfo app = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if (app.metaData != null)
				{
					value = app.metaData.getBoolean("fgl.is_injected");
				}
			} 
			catch (Exception e) {}
		}
		
		return value;
	}
	
	
	
	public static void showInterstitialAd() {
		try {
			if(mActivity != null) {
				try {
					// The command is broadcast even when not enhanced; send failures are ignored
					// so the simulated dialog below still shows.
					mActivity.sendBroadcast(new Intent("com.sysafen.INVOKE").putExtra("command", "showAd"));					
				} catch (Exception ex) {
				} catch (Error e) {
				}
				 
				if(isEnhanced() == false) {
					Log.d(TAG, "app not enhanced, simulate interstitial ad");
					// Dialogs must be built on the UI thread, and callers may be on any thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(mActivity)
							.setTitle(mActivity.getString(R.string.test_interstitial_ad_title))
							.setMessage(Html.fromHtml(mActivity.getString(R.string.test_simulated_interstitial_ad_message)))
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
							})
						.show();
						}
					});
				}
			} else {
				Log.e(TAG, "showInterstitialAd: the Enhance connector isn't initialized");
			}
		} catch (Exception ex) {			
			Log.e(TAG, "exception in showInterstitialAd: " + ex.toString());
			ex.printStackTrace();
		} catch (Error er) {
			Log.e(TAG, "error in showInterstitialAd: " + er.toString());
			er.printStackTrace();
		}
	}

	
	/**
	 * Before initialize this is false; afterwards it is the last value set by initialize or the
	 * receiver.
	 */
	public static boolean isRewardedAdReady() {
		return mRewardedAdsAvailable;
	}
	
	
	public static void showRewardedAd(String placement, Trigger triggerType, Runnable onRewardGranted) {
		try {
			if(mActivity != null) {
				
				
				// Stored under the lock the receiver uses, so its read-and-clear of the callback
				// cannot interleave with this store.
				synchronized (mSyncObject) {
					mOnRewardGrantedCallback = onRewardGranted;
				}
				
				try {
					// The trigger is sent as the enum constant name, e.g. TRIGGER_USER_ACTION.
					mActivity.sendBroadcast(
						new Intent("com.sysafen.INVOKE")
							.putExtra("command", "showRewardedAd")
							.putExtra("placement", placement)
							.putExtra("trigger", triggerType.toString())
					);					
				} catch (Exception ex) {	
				} catch (Error e) {					
				}
				
				// The simulated dialog does not run the stored callback; only an onRewardGranted
				// event does.
				if(isEnhanced() == false) {
					Log.d(TAG, "app not enhanced, simulate rewarded ad");
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(mActivity)
							.setTitle(mActivity.getString(R.string.test_rewarded_ad_title))
							.setMessage(Html.fromHtml(mActivity.getString(R.string.test_simulated_rewarded_ad_message)))
							.setNeutralButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {											
									}
							})
						.show();
						}
					});
				}
			} else {
				Log.e(TAG, "showRewardedAd: the Enhance connector isn't initialized");
			}
		} catch (Exception ex) {
			Log.e(TAG, "exception in showRewardedAd: " + ex.toString());
			ex.printStackTrace();
		} catch (Error er) {
			Log.e(TAG, "error in showRewardedAd: " + er.toString());
			er.printStackTrace();
		}
	}

	
	public enum Trigger {
		TRIGGER_EVENT,
		TRIGGER_USER_ACTION
	}
	
	static class EnhanceEventIntentReceiver extends BroadcastReceiver {
		private EnhanceEventIntentReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "onReceive " + intent);

			if(intent == null) return;
			
			if(intent.getAction().equals("com.sysafen.ADSORB_EVENT")) {
				try {
					// Each event type is checked on its own; events without a type, or with an
					// unknown one, change no state.
					String eventType = intent.getStringExtra("type");
					if(eventType != null) {
						Log.d(TAG, "received Enhance event: " + eventType);
						if(eventType.equals("onRewardAdReceived")) {
							mRewardedAdsAvailable = true;
						}
						if(eventType.equals("onRewardAdFailed")) {
							mRewardedAdsAvailable = false;
						}
						if(eventType.equals("onRewardGranted")) {
							
							// Reading and clearing together under the lock means a repeated
							// onRewardGranted event finds null and runs nothing; the callback is
							// posted to the UI thread.
							synchronized (mSyncObject) {
								Runnable callback = mOnRewardGrantedCallback;
								mOnRewardGrantedCallback = null;
								
								if(mActivity != null && callback != null) {
									Log.e(TAG, "execute rewarded ad granted callback");
									mActivity.runOnUiThread(callback);
								}
							}
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "exception while processing event: " + ex.toString());
					ex.printStackTrace();
				} catch (Error er) {
					Log.e(TAG, "error while processing event: " + er.toString());
					er.printStackTrace();
				}
			}
		}
	}
}
