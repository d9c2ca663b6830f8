/*
 * Covers what follows a check-in: scratching the ticket, claiming a win through the contact form,
 * the losing path, and the list of kept winnings. Each test starts fixtures with a signed-in user
 * in setUp and stops them in tearDown. Screens are built one at a time through open, from the
 * Intent the previous screen started. The first test goes through a real check-in, while the other
 * two build vouchers and stored tickets directly.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.JsonProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ClaimTest {
	private Fixtures fixtures;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
		fixtures.signIn();
	}

	@After
	public void tearDown() {
		fixtures.stop();
	}

	/**
	 * Builds a screen from the Intent and runs it through its full setup; the type parameter saves
	 * a cast at each call.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void scratchAWinningTicketAndClaimIt() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		// Reusing the coordinates from CheckInTest places the check-in at the Hamra branch.
		Fixtures.setLocation(CheckInTest.NEAR_HAMRA_LAT, CheckInTest.NEAR_HAMRA_LNG);
		main.findViewById(R.id.activity_main_checkinButton).performClick();
		Fixtures.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ConfirmDialog") != null);
		Fixtures.findByText(((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("ConfirmDialog")).getView(), android.widget.Button.class, "OK").performClick();
		Fixtures.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		CheckInAndWinSuccessActivity success = open(CheckInAndWinSuccessActivity.class, shadowOf(main).getNextStartedActivity());
		success.findViewById(R.id.success_claim).performClick();
		// Claim opens the scratch screen, passing on the voucher from the success screen.
		ScratchWinActivity scratch = open(ScratchWinActivity.class, shadowOf(success).getNextStartedActivity());
		assertEquals("$100", ((TextView) scratch.findViewById(R.id.activity_scratch_win_textView_value)).getText().toString());
		String serial = ((TextView) scratch.findViewById(R.id.activity_scratch_win_textView_serial)).getText().toString();
		// The serial must be four groups of four digits, and the message argument prints it if it
		// is not.
		assertTrue(serial, serial.matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
		scratch.findViewById(R.id.activity_scratch_win_button_next).performClick();
		Intent form = shadowOf(scratch).getNextStartedActivity();
		assertEquals(ScratchWinSuccessActivity.class.getName(), form.getComponent().getClassName());
		// The claim form receives the same serial as its client voucher id.
		assertEquals(serial, form.getStringExtra(BundleExtras.EXTRA_CLIENT_VOUCHER_ID));

		final ScratchWinSuccessActivity claim = open(ScratchWinSuccessActivity.class, form);
		EditText name = (EditText) claim.findViewById(R.id.activity_scratch_win_success_TxtFullName);
		EditText phone = (EditText) claim.findViewById(R.id.activity_scratch_win_success_TxtPhoneNumber);
		EditText address = (EditText) claim.findViewById(R.id.activity_scratch_win_success_TxtAddress);
		// The name field comes prefilled from the signed-in profile.
		assertEquals("Rima Haddad", name.getText().toString());
		// Clearing the phone makes it fail the required check along with the still-empty address,
		// while the filled name passes.
		phone.setText("");
		claim.findViewById(R.id.activity_scratch_win_button_finish).performClick();
		assertEquals("This field is required", phone.getError().toString());
		assertEquals("This field is required", address.getError().toString());
		assertNull(name.getError());
		// The failed submit moves focus to the phone field.
		assertTrue(phone.isFocused());

		phone.setText("+961 1 234567");
		address.setText("Hamra Street, Beirut");
		claim.findViewById(R.id.activity_scratch_win_button_finish).performClick();
		// Submitting runs asynchronously, and the screen finishes once the claim has gone through.
		Fixtures.waitFor(() -> claim.isFinishing());
		Voucher voucher = form.getParcelableExtra(BundleExtras.EXTRA_VOUCHER);
		// The voucher from the form's Intent is the one the server must now mark as claimed.
		assertTrue(fixtures.checkIn.isClaimed(voucher.getIdentity()));
		// The claimed ticket is kept locally with its serial and its branch.
		ArrayList<WinningTicket> kept = DataManager.getWinningTickets(claim);
		assertEquals(serial, kept.get(0).getClientVoucherId());
		assertEquals("Hamra", kept.get(0).getBranch().getName());
		// A second post follows the check-in's and announces the win.
		Fixtures.waitFor(() -> fixtures.graph.getPosts().size() == 2);
		assertTrue(fixtures.graph.getPosts().get(1).get("description").getAsString()
				.startsWith("Rima Haddad has just won $100 at Hamra branch."));
	}

	@Test
	public void aZeroTicketLosesAndReturnsTheInviteFlag() {
		// The fifth Voucher argument is the winning value, 0 here, which shows as $0.
		Intent intent = new Intent().putExtra(BundleExtras.EXTRA_VOUCHER, new Voucher("V9", "100", 1, 1, 0, true))
				.putExtra(BundleExtras.EXTRA_BRANCH_ID, "1");
		ScratchWinActivity scratch = open(ScratchWinActivity.class, intent);
		assertEquals("$0", ((TextView) scratch.findViewById(R.id.activity_scratch_win_textView_value)).getText().toString());
		// A zero value leads to the lost screen instead of the claim form.
		scratch.findViewById(R.id.activity_scratch_win_button_next).performClick();
		Intent lost = shadowOf(scratch).getNextStartedActivity();
		assertEquals(ScratchWinLostActivity.class.getName(), lost.getComponent().getClassName());
		ScratchWinLostActivity screen = open(ScratchWinLostActivity.class, lost);
		screen.findViewById(R.id.activity_scratch_win_button_next).performClick();
		assertTrue(screen.isFinishing());
		// The lost screen returns RESULT_OK with invite set to true.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("invite", false));
	}

	@Test
	public void winningsListsTheKeptTicketsNewestFirst() throws Exception {
		Branch hamra = new Branch(1, "Hamra", 33.8966, 35.4823, null);
		Branch verdun = new Branch(2, "Verdun", 33.8869, 35.4836, null);
		// Both tickets are stored under the key winnigTickets before MainActivity opens, so the
		// winnings page reads them on start.
		JsonProvider.storeObject(RuntimeEnvironment.getApplication(), "winnigTickets", new ArrayList<>(Arrays.asList(
				new WinningTicket(new Voucher("V1", "100", 1, 1, 10, true), hamra, "28-02-2026", "0001-0002-0003-0004"),
				new WinningTicket(new Voucher("V2", "100", 1, 2, 50, false), verdun, "03-03-2026", "1111-2222-3333-4444"))));
		MainActivity main = open(MainActivity.class, new Intent());
		shadowOf(main).clickMenuItem(R.string.title_winnings);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.fragment_winnings_listview);
		Fixtures.waitFor(() -> list.getAdapter() != null);
		// The ticket stored second, worth 50, is listed first.
		assertEquals("$50", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.winnings_list_item_price)).getText().toString());
		// The ticket stored first, at Hamra, comes second.
		assertEquals("Hamra", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.winnings_list_item_branch)).getText().toString());

		// Clicking the top row opens the Verdun ticket.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		WinningTicketActivity ticket = open(WinningTicketActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("03-03-2026", ((TextView) ticket.findViewById(R.id.activity_winning_ticket_date)).getText().toString());
		// The ticket screen puts the dollar sign after the amount, unlike the list.
		assertEquals("50$", ((TextView) ticket.findViewById(R.id.activity_winning_ticket_prize)).getText().toString());
		assertEquals("Verdun", ((TextView) ticket.findViewById(R.id.activity_winning_ticket_branch)).getText().toString());
		assertEquals("1111-2222-3333-4444", ((TextView) ticket.findViewById(R.id.activity_winning_ticket_voucher_client)).getText().toString());
		// The home button closes the ticket screen.
		Fixtures.homeButton(ticket).performClick();
		assertTrue(ticket.isFinishing());
	}
}
