package com.calnobex.app.testing;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabActivity (whose getTabHost() returns a detached TabHost). */
@Implements(TabActivity.class)
public class RealTabActivity extends ParentAwareActivityGroup {
}
