// Stand-in for the AIR runtime's Java API: an extension context, bound by the runtime to the app's
// Activity, that hands status events to the ActionScript side.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
	/** Set by whoever plays the runtime: the Activity this context is bound to. */
	public Activity activity;
	/** Set by whoever plays the runtime: the ActionScript side's listener, given code and level. */
	public BiConsumer<String, String> statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (statusEventListener != null) {
			// Delivered at once, unlike AIR, which dispatches asynchronously.
			statusEventListener.accept(code, level);
		}
	}
}
