/*
 * Drives a media player over HTTP from either a button panel or a touch pad, chosen by the whoami
 * extra, and also sends a key when the phone is shaken. Clicks, swipes, taps and shakes all go
 * through sendCode. sendCode turns a key-code resource into hex and sends it with a SendCode task,
 * or starts a network search while no player address is known. searchPlayer takes the first three
 * bytes of the Wi-Fi address, and SearchPlayer asks each host of that network in turn, storing the
 * first one that answers in the static ipMediaPlayer shared by every instance. Both tasks reach
 * the player through askPlayer, and a reply that reports the player's keyboard open starts
 * form_edit.
 */
package com.belroria.MediaRemote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RemoteTouch extends Activity implements View.OnClickListener, View.OnTouchListener, SensorEventListener {

	// The player's address, set when SearchPlayer finds it; form_edit sends to it too.
	static String ipMediaPlayer;

	/**
	 * onClick looks up the clicked id here, so a button added to the layout sends nothing until it
	 * is added to both this array and CODES at the same position.
	 */
	private static final int[] BUTTONS = {R.id.ok, R.id.up, R.id.down, R.id.left, R.id.right, R.id.back, R.id.home,
			R.id.power, R.id.stop, R.id.option, R.id.rew, R.id.play, R.id.ff, R.id.prev, R.id.next, R.id.search,
			R.id.info, R.id.vol_plus, R.id.mute, R.id.vol_minus, R.id.audio, R.id.subtitle, R.id.resolution,
			R.id.replay, R.id.zoomin, R.id.zoomout, R.id.guide};
	// The key code of each button of BUTTONS, at the same index.
	private static final int[] CODES = {R.integer.OK, R.integer.UP, R.integer.DOWN, R.integer.LEFT, R.integer.RIGHT,
			R.integer.BACK, R.integer.HOME, R.integer.POWER, R.integer.STOP, R.integer.OPTION, R.integer.REW,
			R.integer.PLAY, R.integer.FF, R.integer.PREV, R.integer.NEXT, R.integer.SEARCH, R.integer.INFO,
			R.integer.PLUS, R.integer.MUTE, R.integer.MINUS, R.integer.AUDIO, R.integer.SUBTITLE, R.integer.RESOLUTION,
			R.integer.REPEAT, R.integer.ZOOMIN, R.integer.ZOOMOUT, R.integer.GUIDE};

	/**
	 * onSensorChanged compares squares, so no square root is taken. The threshold is about 24.5
	 * m/s², which a phone at rest (about 9.8) does not reach, while {30, 0, 9.8} has a length of
	 * about 31.6 and passes.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
	private static final int SHAKE_LENGTH = 1000;

	private SensorManager sensorManager;
	/**
	 * Uptime in ms before which a strong reading is ignored; it starts at 0, so the first strong
	 * reading after creation sends.
	 */
	private long shakeEnd;
	/**
	 * Where the current touch began; ACTION_UP subtracts these to get the swipe's dx and dy.
	 */
	private float downX, downY;
	/**
	 * Dialog of the latest search: searchPlayer shows it and SearchPlayer.onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the inflated layout's views are wired; any whoami other than the remote-control
		// value gets the touch pad.
		if (getIntent().getIntExtra("whoami", 0) == BelroriaRemote.RemoteControl) {
			setContentView(R.layout.remotescreen);
			for (int id : BUTTONS) {
				findViewById(id).setOnClickListener(this);
			}
		} else {
			setContentView(R.layout.touchscreen);
			findViewById(R.id.toucharea).setOnTouchListener(this);
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The address is static, so once any instance has found the player, new instances reuse it
		// without searching.
		if (ipMediaPlayer == null) {
			searchPlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while in the foreground and paired with onPause, so a tab in the
		// background sends no shakes.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = SystemClock.uptimeMillis();
		// One shake lasts SHAKE_LENGTH ms: the sensor events inside it send nothing more.
		if (x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD && now > shakeEnd) {
			shakeEnd = now + SHAKE_LENGTH;
			sendCode(R.integer.SHAKE);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onClick(View v) {
		// A click on a view whose id is not in BUTTONS sends nothing.
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == v.getId()) {
				sendCode(CODES[i]);
			}
		}
	}

	// A tap sends OK, a swipe the arrow of its main direction.
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX, dy = event.getY() - downY;
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			// The slop is a system distance in pixels; movement within it on both axes counts as a
			// tap. Example: (100,100) to (102,101) gives dx 2 and dy 1, so OK is sent.
			if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
				sendCode(R.integer.OK);
			} else if (Math.abs(dx) > Math.abs(dy)) {
				sendCode(dx > 0 ? R.integer.RIGHT : R.integer.LEFT);
			} else {
				sendCode(dy > 0 ? R.integer.DOWN : R.integer.UP);
			}
		}
		// Returning true keeps the view receiving this gesture, so ACTION_UP arrives after
		// ACTION_DOWN.
		return true;
	}

	private void sendCode(int code) {
		// With no player known, this press is dropped and a search starts instead; the user must
		// press again after detection.
		if (ipMediaPlayer == null) {
			searchPlayer();
		} else {
			// The resource integer goes out as lowercase hex with no padding, e.g. 26 becomes
			// "1a".
			new SendCode().execute(ipMediaPlayer, Integer.toHexString(getResources().getInteger(code)));
		}
	}

	private void searchPlayer() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// Both early returns only show a toast and leave ipMediaPlayer null, so the next key press
		// checks again.
		if (!wifi.isWifiEnabled()) {
			toast(R.string.wifi_off);
			return;
		}
		int ip = wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			toast(R.string.network_not_present);
			return;
		}
		final SearchPlayer search = new SearchPlayer();
		// The dialog is cancelable. Cancelling it stops the scan at the next isCancelled check,
		// and a cancelled AsyncTask skips onPostExecute, so the cancel listener gives the feedback
		// instead.
		progress = ProgressDialog.show(dialogOwner(), getString(R.string.wait), getString(R.string.searching), true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						search.cancel(true);
						toast(R.string.canceled);
					}
				});
		// getIpAddress() holds the address's first byte lowest.
		search.execute((ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".");
	}

	// Inside a tab, the dialogs belong to the TabActivity.
	private Activity dialogOwner() {
		return getParent() != null ? getParent() : this;
	}

	private void toast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Makes a fresh client per call, with timeout ms for both connecting and each read; failures
	 * and timeouts reach the caller as exceptions. query is appended as given after the CGI path,
	 * so callers pass either an empty string or text starting with '?'.
	 */
	static HttpResponse askPlayer(String host, String query, int timeout) throws IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = client.execute(new HttpGet("http://" + host + "/cgi-bin/keyboard_input.cgi" + query));
			// The body is read now, so that the client can close its connection.
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} finally {
			// Runs on success and on failure alike, so no call leaves its connection manager open.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends an ircode to the player. Returns 1 when the player answers 200 with its keyboard
	 * open, 0 when it does not answer, else the status.
	 */
	public class SendCode extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... player) {
			// Stays 0 when askPlayer throws, so a refused connection and a timeout both read as
			// "no answer".
			int statusResponse = 0;
			try {
				HttpResponse response = askPlayer(player[0], "?ircode=" + player[1], 2000);
				statusResponse = response.getStatusLine().getStatusCode();
				String result = EntityUtils.toString(response.getEntity());
				// Both words are looked for anywhere in the body, in any order.
				if (statusResponse == 200 && result.contains("YES") && result.contains("keyboard")) {
					statusResponse = 1;
				}
			} catch (Exception e) {
			}
			return statusResponse;
		}

		@Override
		protected void onPostExecute(Integer status) {
			// Any other status, such as 200 without both words or 404, shows nothing.
			if (status == 1) {
				startActivity(new Intent(RemoteTouch.this, form_edit.class));
			} else if (status == 0) {
				toast(R.string.player_not_present);
			}
		}
	}

	// Asks the hosts 1 to 254 of the network in order: the first that answers 200 is the player.
	public class SearchPlayer extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... network) {
			// A short 300 ms timeout for each connect and each read keeps the scan of 254 hosts
			// brief. A cancel is seen only between hosts, after the current request ends.
			for (int host = 1; host < 255 && !isCancelled(); host++) {
				try {
					// The address carries no port, so only port 80 is searched; any exception,
					// such as a refused connection, moves on to the next host.
					if (askPlayer(network[0] + host, "", 300).getStatusLine().getStatusCode() == 200) {
						return network[0] + host;
					}
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String player) {
			progress.dismiss();
			if (player != null) {
				ipMediaPlayer = player;
				toast(R.string.player_detected);
			} else {
				// Yes reruns searchPlayer, which checks Wi-Fi and the address again before
				// scanning.
				new AlertDialog.Builder(dialogOwner()).setMessage(R.string.player_not_detected)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								searchPlayer();
							}
						}).setNegativeButton(R.string.no, null).show();
			}
		}
	}
}
