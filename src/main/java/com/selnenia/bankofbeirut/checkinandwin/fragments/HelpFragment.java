/*
 * Shows a static help page: inflates the help layout, applies the Raleway typefaces from FontUtils
 * to a title and eight body lines, and sets the action bar title and home button.
 */
package com.selnenia.bankofbeirut.checkinandwin.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;

public class HelpFragment extends Fragment {

	private TextView txtTitle;

	private TextView txtLine1;

	private TextView txtLine2;

	private TextView txtLine3;

	private TextView txtLine4;

	private TextView txtLine5;

	private TextView txtLine6;

	private TextView txtLine7;

	private TextView txtLine8;

	private FontUtils fonts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and returned as it is, with no loading overlay, because the
		// page only shows text.
		View view = inflater.inflate(R.layout.fragment_help, null);
		
		txtTitle = (TextView) view.findViewById(R.id.fragment_help_title);
		txtLine1 = (TextView) view.findViewById(R.id.fragment_help_body_line1);
		txtLine2 = (TextView) view.findViewById(R.id.fragment_help_body_line2);
		txtLine3 = (TextView) view.findViewById(R.id.fragment_help_body_line3);
		txtLine4 = (TextView) view.findViewById(R.id.fragment_help_body_line4);
		txtLine5 = (TextView) view.findViewById(R.id.fragment_help_body_line5);
		txtLine6 = (TextView) view.findViewById(R.id.fragment_help_body_line6);
		txtLine7 = (TextView) view.findViewById(R.id.fragment_help_body_line7);
		txtLine8 = (TextView) view.findViewById(R.id.fragment_help_body_line8);
		
		// FontUtils is built from the activity, so this runs only after the fragment is attached;
		// the title gets the extra-bold face and every body line the regular one.
		fonts = new FontUtils(getActivity());
		
		txtTitle.setTypeface(fonts.fontRalewayExtraBold);

		txtLine1.setTypeface(fonts.fontRalewayRegular);
		txtLine2.setTypeface(fonts.fontRalewayRegular);
		txtLine3.setTypeface(fonts.fontRalewayRegular);
		txtLine4.setTypeface(fonts.fontRalewayRegular);
		txtLine5.setTypeface(fonts.fontRalewayRegular);
		txtLine6.setTypeface(fonts.fontRalewayRegular);
		txtLine7.setTypeface(fonts.fontRalewayRegular);
		txtLine8.setTypeface(fonts.fontRalewayRegular);
		
		setupActionBar();
		return view;
	}

	/**
	 * Same action bar setup as the check-in screen but with the help title; the host must be an
	 * ActionBarActivity or the cast fails, and the home button goes on the support bar too.
	 */
	private void setupActionBar() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_help));

		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		} else
			((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	}
}
