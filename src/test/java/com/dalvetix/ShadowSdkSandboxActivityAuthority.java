package com.dalvetix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the host, not the app: at sdk 35 Robolectric gives this check a null system context, so
 * ActivityGroup could start no activity. No intent here is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
		return false;
	}
}
