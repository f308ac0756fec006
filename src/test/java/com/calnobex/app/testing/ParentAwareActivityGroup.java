package com.calnobex.app.testing;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/**
 * Replaces ShadowActivityGroup. It must extend ParentAwareActivity: Robolectric dispatches the
 * Activity.getParent() call of a group to ParentAwareActivity's method, so the group's shadow has
 * to be one. Without ShadowActivityGroup, getCurrentActivity() is the real one too.
 */
@Implements(ActivityGroup.class)
public class ParentAwareActivityGroup extends ParentAwareActivity {
}
