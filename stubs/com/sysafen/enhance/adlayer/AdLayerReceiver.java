// Stand-in for the ad layer that an injection tool adds to an app: it answers the connector's
// com.sysafen.INVOKE commands with local com.sysafen.ADSORB_EVENT broadcasts, and shows no ads.
package com.sysafen.enhance.adlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AdLayerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("command");
		String type = "refreshState".equals(command) ? "onRewardAdReceived"
				: "showRewardedAd".equals(command) ? "onRewardGranted" : null;
		if (type != null) {
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(new Intent("com.sysafen.ADSORB_EVENT").putExtra("type", type));
		}
	}
}
