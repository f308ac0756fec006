package com.calnobex.app.testing;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns only a field set by shadowOf(a).setParent(..); an activity
 * started by LocalActivityManager gets its parent through the real Activity.attach (field mParent).
 * Replaces ShadowActivity for every Activity, so subclass shadows must extend this one.
 */
@Implements(Activity.class)
public class ParentAwareActivity extends ShadowActivity {
    @RealObject Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }

    /**
     * ShadowActivity.finish() only marks the activity finished; the real finish() of a child hands
     * over to mParent.finishFromChild(child), which ActivityGroup-based back stacks rely on.
     */
    @Implementation
    @Override
    protected void finish() {
        Activity parent = (Activity) ReflectionHelpers.getField(realActivity, "mParent");
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }
}
