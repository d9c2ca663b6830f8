/*
 * Checks the app's two local stores against the Robolectric application context. One is
 * JsonProvider's object cache, read back by class and key or by name and generic type. The other
 * is UserStorage, whose saved login user and user id must be visible to a fresh instance. Every
 * read and write goes through the same shared context, so anything stored earlier in a test is
 * visible to later reads in that test.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.LoginUser;
import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.JsonProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LocalStorageTest {
	/**
	 * The asserts on empty defaults below rely on this context's storage starting empty for each
	 * test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void jsonCacheKeepsObjectsByClassByKeyAndByName() throws Exception {
		JsonProvider.storeObject(context, new Voucher("V1", "100", 1, 2, 25, true), "V1");
		JsonProvider.storeObject(context, new Voucher("V2", "100", 1, 3, 0, false), "V2");
		assertEquals(25, JsonProvider.getCachedObject(context, Voucher.class, "V1").getWinningValue());
		assertEquals(3, JsonProvider.getCachedObject(context, Voucher.class, "V2").getBranchId());

		JsonProvider.storeObject(context, "names", new ArrayList<>(Arrays.asList("a", "b")));
		// An anonymous TypeToken subclass carries the full ArrayList<String> type, which a class
		// literal cannot express, so the name-keyed read can rebuild a typed list.
		ArrayList<String> names = JsonProvider.getCachedObject(context, "names", new TypeToken<ArrayList<String>>() { }.getType());
		assertEquals(Arrays.asList("a", "b"), names);

		// A key that was never stored must raise DataException rather than return a value; fail
		// breaks the test if the read returns anything.
		try {
			JsonProvider.getCachedObject(context, Voucher.class, "V3");
			fail("read what was never stored");
		} catch (DataException expected) {
		}
		// The app reads an empty cache as no branches and no tickets.
		assertNull(DataManager.getCachedBranches(context));
		assertEquals(0, DataManager.getWinningTickets(context).size());
	}

	@Test
	public void userStorageKeepsTheLoginUserAndUserId() {
		UserStorage store = new UserStorage(context);
		// Before any save, both reads give empty strings, and getLoginUser returns an object
		// rather than null.
		assertEquals("", store.getUserId());
		assertEquals("", store.getLoginUser().getFbid());
		store.saveLoginUser(new LoginUser("1001", "Rima Haddad", "rima", "TOKEN", "rima@example.com"));
		store.saveUserId("100");
		// A second instance on the same context must see the saved values, so they are persisted
		// and not only held in the first object's fields.
		UserStorage again = new UserStorage(context);
		assertEquals("Rima Haddad", again.getLoginUser().getFullname());
		assertEquals("TOKEN", again.getLoginUser().getToken());
		assertEquals("rima@example.com", again.getLoginUser().getEmail());
		assertEquals("100", again.getUserId());
	}
}
