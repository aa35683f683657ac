/*
 * Checks what a known player receives: before each test a MockWebServer starts on a free local
 * port and its address goes into RemoteTouch.ipMediaPlayer, so opening a tab starts no search.
 * Each test then triggers input and reads the recorded request paths, which carry the key code as
 * hex after ircode=. The tests cover buttons, swipes and taps, one shake spread over several
 * readings, and the toast shown when nothing answers.
 */
package com.belroria.MediaRemote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends AppTest {

	@Before
	public void knowPlayer() throws Exception {
		startPlayer(0);
		// Set before openTab, so onCreate finds an address and does not search.
		RemoteTouch.ipMediaPlayer = "127.0.0.1:" + player.getPort();
	}

	private void assertSent(String code) throws InterruptedException {
		// Waits up to 5 s because SendCode sends from a background thread; if nothing arrives,
		// takeRequest returns null and getPath fails the test.
		assertEquals("/cgi-bin/keyboard_input.cgi?ircode=" + code, player.takeRequest(5, TimeUnit.SECONDS).getPath());
	}

	@Test
	public void buttonsSendTheirCodes() throws Exception {
		RemoteTouch remote = openTab("aa");
		// Each expected code below is the hex form of that button's integer resource, in click
		// order, since AsyncTask.execute runs the tasks one after another.
		int[] buttons = {R.id.vol_plus, R.id.vol_minus, R.id.replay, R.id.guide};
		for (int button : buttons) {
			remote.findViewById(button).performClick();
		}
		for (String code : new String[] {"11", "13", "17", "1a"}) {
			assertSent(code);
		}
	}

	/**
	 * Down and up share one timestamp and have no moves in between, since onTouch reads only the
	 * two positions.
	 */
	private static void touch(View area, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void touchAreaSendsSwipesByMainDirectionAndTapsAsOk() throws Exception {
		View area = openTab("BB").findViewById(R.id.toucharea);
		// dx 200 beats dy 50, so RIGHT; then |dy| 200 with dy < 0, so UP; then a 2 by 1 movement
		// is within the slop, so OK.
		touch(area, 100, 100, 300, 150);
		assertSent("4");
		touch(area, 100, 300, 80, 100);
		assertSent("1");
		touch(area, 100, 100, 102, 101);
		assertSent("0");
	}

	@Test
	public void oneShakeSendsShakeOnce() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		openTab("aa");
		// x 30 gives a length of about 31.6, above the threshold of about 24.5, while x 0 gives
		// 9.8, below it. All four readings fall inside one shake window, so only the first one
		// sends.
		for (float x : new float[] {30, 0, -30, 30}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
		}
		assertSent("1c");
		assertNull(player.takeRequest(500, TimeUnit.MILLISECONDS));
		// Idling the looper for 2 s moves the clock past the 1000 ms window, so the next strong
		// reading sends again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
		assertSent("1c");
	}

	@Test
	public void refusedCodeShowsPlayerNotPresent() throws Exception {
		// The address still names the closed port, so the connection is refused, SendCode returns
		// 0, and its onPostExecute shows the toast once the looper runs.
		player.shutdown();
		RemoteTouch remote = openTab("aa");
		remote.findViewById(R.id.ok).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(remote.getString(R.string.player_not_present), ShadowToast.getTextOfLatestToast());
	}
}
