/*
 * Hosts the Facebook SDK friend picker in a container. It wires up an error listener that shows a
 * toast and a Done listener that stores the selection in the application and closes with
 * RESULT_OK. The friend data is loaded each time the activity starts.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

/**
 * Lets the user pick Facebook friends with the SDK's FriendPickerFragment. Done keeps the
 * selection in ApplicationContext and returns RESULT_OK.
 */
public class FriendPickerActivity extends BaseActivity {
	public static final Uri FRIEND_PICKER = Uri.parse("picker://friend");

	private FriendPickerFragment friendPickerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_picker);

		// On first creation the fragment is built from the intent's extras. After recreation the
		// fragment manager restores it, so it is looked up instead of being added a second time.
		if (savedInstanceState == null) {
			friendPickerFragment = new FriendPickerFragment(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.friend_picker_container, friendPickerFragment).commit();
		} else {
			friendPickerFragment = (FriendPickerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.friend_picker_container);
		}

		// The listeners are set on both paths because they point to this activity instance.
		friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				Toast.makeText(FriendPickerActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
		friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				((ApplicationContext) getApplication()).setListOfFriends(friendPickerFragment.getSelection());
				// RESULT_OK carries no data; the caller reads the selected friends from
				// ApplicationContext.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, without forcing a reload.
		friendPickerFragment.loadData(false);
	}
}
