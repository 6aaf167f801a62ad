package com.norveza.cartoon.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own: a tab with a label
 * indicator puts no view in the TabWidget, and tab changes don't reach the content. The app's
 * TabHosts (CartoonRank, CartoonCate) use label indicators, style the TabWidget's children and
 * switch tabs by clicks on them, as on a phone. These two shadows, named in robolectric.properties,
 * implement nothing, so the framework's own TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

	/** The framework's TabSpec, in place of Robolectric's recording one. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
