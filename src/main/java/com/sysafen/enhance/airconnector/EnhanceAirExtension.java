/*
 * AIR native extension entry point: the runtime calls initialize before createContext, and each
 * createContext returns a fresh EnhanceAirExtensionContext; initialize and dispose only log.
 */
package com.sysafen.enhance.airconnector;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class EnhanceAirExtension implements FREExtension {
	
	public static final String TAG = "FGLSDK::EnhanceAirExtension";
	private static final String AIR_CONNECTOR_VERSION = "1.1.0";
	
	@Override
	public FREContext createContext(String contextType) {
		Log.d(TAG, "createContext");
		return new EnhanceAirExtensionContext();
	}

	
	@Override
	public void initialize() {
		Log.d(TAG, "initialize AIR connector version " + AIR_CONNECTOR_VERSION);
	}

	
	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}

}
