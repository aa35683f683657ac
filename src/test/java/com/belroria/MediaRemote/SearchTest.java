/*
 * Exercises the search with a faked Wi-Fi connection. A player on port 80 is found at the first
 * host, 127.0.0.1. The tests also check that no search starts while Wi-Fi is off or the connection
 * has no address. A scan that finds nobody offers a new search, which can then be cancelled from
 * its progress dialog.
 */
package com.belroria.MediaRemote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	private WifiManager wifi;

	// The phone's Wi-Fi address is 127.0.0.1, so only loopback hosts are searched.
	@Before
	public void connectWifi() throws Exception {
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Without this, searchPlayer would stop at the Wi-Fi check and show a toast instead of
		// scanning.
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void searchFindsThePlayerAndTheFirstButtonReachesIt() throws Exception {
		// Port 80 is used because the search sends hosts without a port; one queued 200 answers
		// the first probe.
		player.enqueue(new MockResponse().setResponseCode(200));
		startPlayer(80);
		RemoteTouch remote = openTab("aa");
		// The dialog is already showing right after onCreate, because no address was known.
		assertEquals(remote.getString(R.string.searching), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		idleUntil(() -> RemoteTouch.ipMediaPlayer != null);
		assertEquals("127.0.0.1", RemoteTouch.ipMediaPlayer);
		assertEquals(remote.getString(R.string.player_detected), ShadowToast.getTextOfLatestToast());
		// The probe of the search carries no query.
		assertEquals("/cgi-bin/keyboard_input.cgi", player.takeRequest().getPath());
		remote.findViewById(R.id.ok).performClick();
		// The found address is used directly; ircode=0 is the same code a tap on the touch pad
		// sends.
		assertEquals("/cgi-bin/keyboard_input.cgi?ircode=0", player.takeRequest(5, TimeUnit.SECONDS).getPath());
	}

	@Test
	public void noSearchWithoutWifiOrAddress() throws Exception {
		// onCreate stops at the Wi-Fi check: only the toast, no dialog.
		wifi.setWifiEnabled(false);
		RemoteTouch remote = openTab("aa");
		assertEquals(remote.getString(R.string.wifi_off), ShadowToast.getTextOfLatestToast());
		wifi.setWifiEnabled(true);
		// A fresh WifiInfo has no address, so getIpAddress returns 0; the click reaches
		// searchPlayer through sendCode because ipMediaPlayer is still null.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		remote.findViewById(R.id.ok).performClick();
		assertEquals(remote.getString(R.string.network_not_present), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(RemoteTouch.ipMediaPlayer);
	}

	@Test
	public void nobodyAnsweringOffersAnotherSearch() throws Exception {
		RemoteTouch remote = openTab("BB");
		// ProgressDialog extends AlertDialog, so this waits until the latest alert is the retry
		// question and not the search's progress.
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(remote.getString(R.string.player_not_detected), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog search = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		// Cancelling runs the listener from searchPlayer, which cancels the task and shows the
		// toast.
		search.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(remote.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
	}
}
