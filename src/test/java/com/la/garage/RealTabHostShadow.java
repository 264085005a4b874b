/*
 * Shadows TabHost with plain ShadowViewGroup behaviour and TabSpec with an empty shadow, in place
 * of Robolectric's own TabHost shadow.
 */
package com.la.garage;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Brings back the real TabHost code: Robolectric's own shadow adds no tab indicator views. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {}
}
