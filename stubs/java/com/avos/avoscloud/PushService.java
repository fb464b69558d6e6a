// Local stand-in for the cloud SDK: push setup; there is no push server, so it records what it is given.
package com.avos.avoscloud;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Context;

public class PushService {
	/** The activity a push opens by default, as last set. */
	public static volatile Class<? extends Activity> defaultPushCallback;
	/** Every channel unsubscribed since the last AVOSCloud.initialize. */
	public static final Set<String> unsubscribedChannels = Collections.synchronizedSet(new LinkedHashSet<String>());

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}

	public static void unsubscribe(Context context, String channel) {
		unsubscribedChannels.add(channel);
	}
}
