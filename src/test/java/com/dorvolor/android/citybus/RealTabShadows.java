package com.dorvolor.android.citybus;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric ships fake shadows for TabActivity (getTabHost returns a new detached TabHost),
 * ActivityGroup, TabHost and TabHost.TabSpec (addTab/setContent only record). These empty shadows
 * override them so the real Android code runs. Enabled for every test in robolectric.properties.
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** Real LocalActivityManager, but tell ShadowActivity (which shadows getParent()) who the parent is. */
    @Implements(android.app.LocalActivityManager.class)
    public static class ParentAwareLocalActivityManager {
        @org.robolectric.annotation.RealObject android.app.LocalActivityManager real;

        @org.robolectric.annotation.Implementation
        protected android.view.Window startActivity(String id, android.content.Intent intent) {
            android.view.Window w = org.robolectric.util.reflector.Reflector.reflector(LamReflector.class, real).startActivity(id, intent);
            android.app.Activity child = real.getActivity(id);
            android.app.Activity parent = org.robolectric.util.ReflectionHelpers.getField(real, "mParent");
            if (child != null) {
                ((ShadowActivity) org.robolectric.shadow.api.Shadow.extract(child)).setParent(parent);
            }
            return w;
        }

        @org.robolectric.util.reflector.ForType(android.app.LocalActivityManager.class)
        interface LamReflector {
            @org.robolectric.util.reflector.Direct
            android.view.Window startActivity(String id, android.content.Intent intent);
        }
    }

    /** ActivityThread.performLaunchActivity (used by LocalActivityManager) asks this; Robolectric has no answer. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) {
            return false;
        }
    }
}
