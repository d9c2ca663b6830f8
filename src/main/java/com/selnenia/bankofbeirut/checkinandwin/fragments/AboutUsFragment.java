/*
 * Shows the about page with a sliding drawer whose arrow icon follows its open state, a row of
 * social-media icons, and a hidden header tap counter. onCreateView wires the icons and header to
 * this fragment's onClick, starts a one-shot timer that zeroes the counter, and sets up the action
 * bar. onClick then opens an external link for each matching icon, or counts header taps toward
 * launching EasterEggActivity.
 */
package com.selnenia.bankofbeirut.checkinandwin.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.selnenia.bankofbeirut.checkinandwin.EasterEggActivity;
import com.selnenia.bankofbeirut.checkinandwin.R;

/**
 * A fragment showing the about us page.
 */
public class AboutUsFragment extends Fragment implements
        View.OnClickListener {

    /**
     * The drawer and its handle arrow; the arrow image is swapped by the drawer listeners set in
     * onCreateView.
     */
    private SlidingDrawer slidingDrawer;
    private ImageView arrow;
    private ImageView BOBTwitter, BOBFacebook, BOBGoogle, BOBYoutube, BOBLinkedin;
    private ImageView selneniaTwitter, selneniaFacebook, selneniaLinkedIn;
    private ImageView BOBHeaderImage, apps2youwebsite;
    /**
     * Posted once, five seconds after the view is created, and never reposted, so taps after that
     * time keep adding to the count.
     */
    private Runnable rnTimer;

    /**
     * Header tap count, read and written only on the main thread, by onClick and by rnTimer.
     */
    int numclicks = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and returned for the framework to attach.
        View view = inflater.inflate(R.layout.fragment_about_us, null);
        setHasOptionsMenu(true);
        slidingDrawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);
        arrow = (ImageView) view.findViewById(R.id.drawer_arrow);

        // Point the arrow down while the drawer is open and up again once it closes.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.about_selnenia_arrow_down));
            }
        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.about_selnenia_arrow_up));

            }
        });
        BOBHeaderImage = ((ImageView) view.findViewById(R.id.about_us_image_header));
        BOBHeaderImage.setOnClickListener(this);
        // reset the header click count after five seconds
        Handler hdl = new Handler();
        // The no-argument Handler binds to the calling thread's looper, the main thread here, so
        // the reset runs on the same thread as onClick.
        rnTimer = new Runnable() {
            @Override
            public void run() {
                numclicks = 0;
            }
        };
        hdl.postDelayed(rnTimer, 5000);
        BOBTwitter = ((ImageView) view.findViewById(R.id.aboutus_twitter));
        BOBFacebook = ((ImageView) view.findViewById(R.id.aboutus_facebook));
        BOBGoogle = ((ImageView) view.findViewById(R.id.aboutus_google_plus));
        BOBYoutube = ((ImageView) view.findViewById(R.id.aboutus_youtube));
        BOBLinkedin = ((ImageView) view.findViewById(R.id.aboutus_linked_in));
        BOBTwitter.setOnClickListener(this);
        BOBFacebook.setOnClickListener(this);
        BOBGoogle.setOnClickListener(this);
        BOBYoutube.setOnClickListener(this);
        BOBLinkedin.setOnClickListener(this);

        selneniaTwitter = ((ImageView) view.findViewById(R.id.selnenia_twitter));
        selneniaFacebook = ((ImageView) view.findViewById(R.id.selnenia_facebook));
        selneniaLinkedIn = ((ImageView) view.findViewById(R.id.selnenia_linkedin));
        apps2youwebsite = ((ImageView) view.findViewById(R.id.selnenia_website));
        selneniaTwitter.setOnClickListener(this);
        selneniaFacebook.setOnClickListener(this);
        selneniaLinkedIn.setOnClickListener(this);
        apps2youwebsite.setOnClickListener(this);


        setupActionBar();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us_image_header:
                numclicks++;
                // Only the exact sixth tap launches: taps 1 to 5 do nothing, tap 6 opens
                // EasterEggActivity, and taps 7 onward pass 6 and never launch it again unless the
                // timer zeroes the count first.
                if (numclicks == 6) {
                    startActivity(new Intent(getActivity(), EasterEggActivity.class));
                }
                break;
            case R.id.selnenia_twitter:
                // Each link case opens its string-resource URL with ACTION_VIEW, letting the
                // system choose a browser or matching app; startActivity throws
                // ActivityNotFoundException if none can handle it.
                Intent twitterintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app2syou_twitter)));
                startActivity(twitterintent);
                break;
            case R.id.selnenia_facebook:
                Intent facebookintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app2syou_facebook)));
                startActivity(facebookintent);
                break;
            case R.id.selnenia_linkedin:
                Intent linkedinintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app2syou_linkedin)));
                startActivity(linkedinintent);
                break;
            case R.id.selnenia_website:
                Intent websiteinintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app2syou_website)));
                startActivity(websiteinintent);
                break;


        }
    }


    /**
     * Casts the host to ActionBarActivity, so hosting this fragment in any other activity fails
     * with ClassCastException; runs on every onCreateView, setting the title and enabling the home
     * button.
     */
    private void setupActionBar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_about_us));
        // Both branches use the support action bar, which also receives the title above: under the
        // AppCompat theme the platform one is null.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        }
    }
}
