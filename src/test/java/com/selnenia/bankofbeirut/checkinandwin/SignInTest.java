package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SignInTest {
	private Fixtures fixtures;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
	}

	@After
	public void tearDown() {
		fixtures.stop();
	}

	@Test
	public void openSessionSignsInAndOpensMainScreen() throws Exception {
		fixtures.openSession();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity activity = login.get();
		Fixtures.waitFor(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserStorage store = new UserStorage(activity);
		assertEquals("1001", store.getLoginUser().getFbid());
		assertEquals("Rima Haddad", store.getLoginUser().getFullname());
		assertEquals("100", store.getUserId());
		assertTrue(new java.io.File(activity.getFilesDir(), "json").list().length > 0);
	}
}
