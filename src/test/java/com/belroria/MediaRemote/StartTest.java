/*
 * Checks the start of the app: the splash screen opens the tabbed BelroriaRemote after its delay
 * and finishes. Each tab shows its image and starts RemoteTouch with its own whoami, which decides
 * the screen RemoteTouch inflates.
 */
package com.belroria.MediaRemote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashOpensTheTabsAfterOneAndAHalfSeconds() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// idleFor advances the fake clock: nothing has started at 1000 ms, and BelroriaRemote has
		// started by 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(BelroriaRemote.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void eachTabStartsRemoteTouchWithItsScreen() {
		BelroriaRemote main = openMain();
		String[] tags = {"aa", "BB"};
		int[] images = {R.drawable.remote_layout, R.drawable.touch_layout};
		int[] screens = {R.id.ok, R.id.toucharea};
		for (int i = 0; i < 2; i++) {
			TabHost.TabSpec spec = tab(main, tags[i]);
			ImageView image = shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsImage);
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			Intent intent = shadowOf(spec).getContentAsIntent();
			assertEquals(RemoteTouch.class.getName(), intent.getComponent().getClassName());
			// Tab "aa" carries whoami 1 and "BB" carries 2.
			assertEquals(i + 1, intent.getIntExtra("whoami", 0));
			RemoteTouch remote = Robolectric.buildActivity(RemoteTouch.class, intent).setup().get();
			assertTrue(remote.findViewById(screens[i]).isShown());
			// Only one layout is inflated, so the other screen's view is absent.
			assertNull(remote.findViewById(screens[1 - i]));
		}
	}
}
