package com.seldelix.answer.activity;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's ActivityThread.performLaunchActivity (reached by ActivityGroup's
 * LocalActivityManager.startActivity) asks SdkSandboxActivityAuthority whether the intent is an
 * SDK-sandbox activity; that needs ActivityThread.mSystemContext (null under Robolectric) and
 * IPackageManager.getSdkSandboxPackageName (unsupported by Robolectric). Nothing here is a
 * sandbox activity, so answer false.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Static like the framework method. It answers false for every intent, so each launch takes
     * the ordinary activity path.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
