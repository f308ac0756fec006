package com.calnobex.app.testing;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity (reached by LocalActivityManager.startActivity) asks whether the
 * intent is an SDK-sandbox activity; under Robolectric that NPEs (no system context) or hits an
 * unimplemented IPackageManager method. Never a sandbox activity here.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
