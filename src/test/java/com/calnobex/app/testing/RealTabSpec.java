package com.calnobex.app.testing;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabHost.ShadowTabSpec so setIndicator/setContent reach the real TabSpec. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
