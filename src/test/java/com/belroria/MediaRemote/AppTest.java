package com.belroria.MediaRemote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.robolectric.Robolectric;

// Starts the app as a phone does: SplashScreen, then BelroriaRemote, then the tab's RemoteTouch.
public abstract class AppTest {

	// The media player on 127.0.0.1, for the tests that start it.
	MockWebServer player = new MockWebServer();

	void startPlayer(int port) throws IOException {
		player.start(InetAddress.getByName("127.0.0.1"), port);
	}

	static BelroriaRemote openMain() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return Robolectric.buildActivity(BelroriaRemote.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	static TabHost.TabSpec tab(BelroriaRemote main, String tag) {
		return shadowOf(main.getTabHost()).getSpecByTag(tag);
	}

	static RemoteTouch openTab(String tag) {
		return Robolectric.buildActivity(RemoteTouch.class, shadowOf(tab(openMain(), tag)).getContentAsIntent()).setup().get();
	}

	// Runs the main looper until done holds, while the AsyncTasks work on their own threads.
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void forgetPlayer() throws IOException {
		player.shutdown();
		RemoteTouch.ipMediaPlayer = null;
	}
}
