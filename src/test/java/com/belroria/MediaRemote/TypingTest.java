/*
 * Checks typing on the player's keyboard. The SEARCH button gets a reply reporting the keyboard
 * open, so SendCode starts form_edit. Text typed in the form is sent percent-encoded as vkeyboard,
 * and Enter sends ircode=1b and finishes the form. Each request path is recorded by the dispatcher
 * for the assertions.
 */
package com.belroria.MediaRemote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest extends AppTest {

	/**
	 * The server's thread adds to this list while the test thread reads it, hence a thread-safe
	 * list.
	 */
	private List<String> sent = new CopyOnWriteArrayList<>();

	// Like the player: SEARCH opens its keyboard, an ircode of DISMISS_KEYBOARD closes it. Its
	// reply is a first part of 60 characters, then the state of its keyboard.
	@Before
	public void knowPlayer() throws Exception {
		player.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				sent.add(request.getPath());
				// Every reply is 200 and says YES except the one to ircode=1b, so any other
				// ircode, not only SEARCH, would make SendCode open the form.
				return new MockResponse().setBody(" ".repeat(60) + "keyboard " + (request.getPath().endsWith("ircode=1b") ? "NO" : "YES"));
			}
		});
		startPlayer(0);
		RemoteTouch.ipMediaPlayer = "127.0.0.1:" + player.getPort();
	}

	@Test
	public void searchOpensTypingAndEnterClosesBothKeyboards() throws Exception {
		RemoteTouch remote = openTab("aa");
		remote.findViewById(R.id.search).performClick();
		// peek leaves the intent in place, so getNextStartedActivity below still returns it.
		idleUntil(() -> shadowOf(remote).peekNextStartedActivity() != null);
		Intent typing = shadowOf(remote).getNextStartedActivity();
		assertEquals(form_edit.class.getName(), typing.getComponent().getClassName());
		form_edit form = Robolectric.buildActivity(form_edit.class, typing).setup().get();
		EditText edit = form.findViewById(R.id.edit_form);
		edit.setText("50% a|b#c");
		// Percent-encoding as expected here: '%' becomes %25, space becomes %20, '|' becomes %7C
		// and '#' becomes %23.
		String typed = "/cgi-bin/keyboard_input.cgi?vkeyboard=50%25%20a%7Cb%23c";
		idleUntil(() -> sent.contains(typed));
		assertTrue(sent.contains(typed));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Finishing comes after Enter's request, so once the form is finishing, the 1b path is
		// expected in sent.
		idleUntil(form::isFinishing);
		assertTrue(form.isFinishing());
		assertTrue(sent.contains("/cgi-bin/keyboard_input.cgi?ircode=1b"));
	}
}
