/*
 * Common base for the app's screens: on create it enables the action bar home button, gets a
 * pull-to-refresh attacher and starts bug reporting. Subclasses record toasts through newToast so
 * clearToasts can cancel them together, and may assign mLoadingView so hideLoadingView can hide
 * it.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.obtalia.reloaded.bugreport.BugReport;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class BaseActivity extends ActionBarActivity {
	/**
	 * Created lazily by the first newToast call.
	 */
	protected ArrayList<Toast> mToasts;
	/**
	 * Left null here; subclasses assign it, and hideLoadingView ignores a null view.
	 */
	protected LoadingView mLoadingView;
	protected PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		BugReport.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public Toast newToast(Toast toast) {
		if (this.mToasts == null) {
			this.mToasts = new ArrayList<Toast>();
		}
		this.mToasts.add(toast);
		return toast;
	}

	/**
	 * Cancels each recorded toast and skips null entries; the entries stay in the list.
	 */
	public void clearToasts() {
		if (this.mToasts != null) {
			for (int i = 0; i < this.mToasts.size(); i++) {
				if (this.mToasts.get(i) != null) {
					this.mToasts.get(i).cancel();
				}
			}
		}
	}

	public void hideLoadingView() {
		if (this.mLoadingView != null) {
			this.mLoadingView.hide();
		}
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

}
