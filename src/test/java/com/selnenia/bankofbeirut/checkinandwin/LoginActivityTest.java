/*
 * Checks LoginActivity with no Facebook session and no servers, using the stock Robolectric runner
 * rather than AppTestRunner. Its layout must show the welcome text and the action bar title, and
 * the login button must hand off to the Facebook SDK's login activity.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void opensWithItsLayoutAndStartsFacebookLoginWithoutSession() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView welcome = (TextView) activity.findViewById(R.id.activity_login_welcomeText);
		assertTrue(welcome.getText().toString().startsWith("Welcome!"));
		assertEquals("Login", activity.getSupportActionBar().getTitle());

		// Robolectric records the started activity but does not run it, so only the intent's
		// target class is checked.
		activity.findViewById(R.id.login_button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", started.getComponent().getClassName());
	}
}
