package com.belroria.MediaRemote;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

// Lets TabActivity.getTabHost() find the layout's TabHost, as on a phone.
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
