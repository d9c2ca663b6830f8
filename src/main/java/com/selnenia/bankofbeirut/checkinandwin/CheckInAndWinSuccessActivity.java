/*
 * Tells the user they are near a branch and passes the check-in on to the scratch screen. It reads
 * the branch id, name and image URL plus a voucher from the starting intent. It shows the branch
 * image through ImageLoader and the branch name in a sentence. On claim it passes all four values
 * to ScratchWinActivity and then finishes. The menu adds a like-us item that opens Facebook
 * through FacebookUtils.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.composites.ImageLoader;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.utils.FacebookUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;

public class CheckInAndWinSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnNextClaim;
	private Voucher mVoucher;
	private TextView txtBranchNear;
	private FontUtils fonts;
	private String branchId, branchImageUrl, branchName;
	private ImageView branchImage;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_and_win_success);
		imageLoader = new ImageLoader(this);
		branchImage = (ImageView) findViewById(R.id.success_branch_image);
		txtBranchNear = (TextView) findViewById(R.id.success_claim_textBranch);

		// getExtras must not be null, so the starting intent has to carry these extras or this
		// line throws a NullPointerException.
		branchId = getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_ID);
		branchName = getIntent().getExtras().getString(
				BundleExtras.EXTRA_BRANCH_NAME);
		branchImageUrl = getIntent().getExtras().getString(
				BundleExtras.EXTRA_BRANCH_IMAGE);
		imageLoader.DisplayImage(branchImageUrl, branchImage);

		btnNextClaim = (Button) findViewById(R.id.success_claim);
		btnNextClaim.setOnClickListener(this);

		// Read here but only used when forwarding to the scratch screen.
		mVoucher = getIntent()
				.getParcelableExtra(BundleExtras.EXTRA_VOUCHER);

		// For a branch named Hamra the text reads: You are close to Hamra branch. Click "CLAIM
		// TICKET" to proceed. A missing name shows as null.
		txtBranchNear.setText("You are close to " + branchName
				+ " branch. Click \"CLAIM TICKET\" to proceed");
		fonts = new FontUtils(this);
		txtBranchNear.setTypeface(fonts.fontRalewayRegular);

		setupActionBar();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.like_us, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		// Starts whatever intent FacebookUtils builds; home falls through to the base class.
		case R.id.item_navigation_like_us:
			Intent facebookIntent = FacebookUtils
					.getOpenFacebookIntent(CheckInAndWinSuccessActivity.this);
			startActivity(facebookIntent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupActionBar() {
		getSupportActionBar().setTitle(
				getString(R.string.title_checkin_and_win));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setHomeButtonEnabled(false);
		} else {
			getSupportActionBar().setHomeButtonEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.success_claim:
			Intent scratch = new Intent(this, ScratchWinActivity.class);
			scratch.putExtra(BundleExtras.EXTRA_VOUCHER, mVoucher);
			scratch.putExtra(BundleExtras.EXTRA_BRANCH_ID, branchId);
			scratch.putExtra(BundleExtras.EXTRA_BRANCH_NAME, branchName);
			scratch.putExtra(BundleExtras.EXTRA_BRANCH_IMAGE, branchImageUrl);
			startActivity(scratch);
			// Finishing here removes this screen from the back stack, so going back from the
			// scratch screen skips it.
			finish();
			break;
		default:
			break;
		}
	}
}
