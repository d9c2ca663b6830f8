/*
 * Shows one past winning, taken from a WinningTicket parcelable in the intent. It displays the
 * date, prize, branch name and client voucher id, and loads the branch image through ImageLoader.
 * The action bar's home item closes the screen.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.composites.ImageLoader;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;

public class WinningTicketActivity extends BaseActivity {

    private WinningTicket winningTicket;
    private TextView txtDate;
    private TextView txtPrize;
    private TextView txtBranch;
    private TextView txtVoucherId;
    private FontUtils fonts;
    private ImageView imageBranch;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winning_ticket);
        setTitle(getString(R.string.title_winnings));

        // init font and image loader
        fonts = new FontUtils(this);
        imageLoader = new ImageLoader(this);

        // get winning ticket object
        winningTicket = getIntent().getParcelableExtra(BundleExtras.EXTRA_CLIENT_VOUCHER);

        // link views
        txtDate = (TextView)findViewById(R.id.activity_winning_ticket_date);
        txtPrize = (TextView)findViewById(R.id.activity_winning_ticket_prize);
        txtBranch = (TextView)findViewById(R.id.activity_winning_ticket_branch);
        txtVoucherId = (TextView)findViewById(R.id.activity_winning_ticket_voucher_client);
        imageBranch = (ImageView)findViewById(R.id.activity_winning_ticket_branch_image);

        // populate views
        txtDate.setText(winningTicket.getDate());
        // Here the dollar sign is a suffix, so 50 shows as "50$". The scratch card screen uses a
        // prefix instead.
        txtPrize.setText(winningTicket.getVoucher().getWinningValue()+"$");
        txtBranch.setText(winningTicket.getBranch().getName());
        txtVoucherId.setText(winningTicket.getClientVoucherId());

        // load branch image
        imageLoader.DisplayImage(winningTicket.getBranch().getImagePath(),imageBranch);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen. The item is still passed to the superclass afterwards, and
            // that call decides the returned value.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
