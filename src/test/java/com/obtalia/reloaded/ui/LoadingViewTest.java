/*
 * Exercises LoadingView under Robolectric against an activity whose content is a LinearLayout
 * holding two TextViews, the second sized 200 by 100 pixels. One test checks where each attach
 * helper puts the overlay in the view tree. One reads text sizes and widget styles from XML
 * attributes at xhdpi. One walks the loading and idle states, the idle button, the listener
 * callbacks and the back key. The fields are initialised per instance, and JUnit creates a new
 * instance for each test method, so every test gets its own activity and layout.
 */
package com.obtalia.reloaded.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalia.reloaded.ui.loadingview.LoadingView;
import com.selnenia.bankofbeirut.checkinandwin.AppTestRunner;
import com.selnenia.bankofbeirut.checkinandwin.Fixtures;
import com.selnenia.bankofbeirut.checkinandwin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class LoadingViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final LinearLayout content = new LinearLayout(activity);
	private final TextView text = new TextView(activity);

	{
		// The first child is only a filler, so the text under test sits at index 1, which the
		// attach test checks.
		content.addView(new TextView(activity));
		// These fixed params are what the wrapper must copy when it takes the text's place.
		content.addView(text, new LinearLayout.LayoutParams(200, 100));
		activity.setContentView(content);
	}

	@Test
	public void attachesOverActivitiesViewsAndLoneViews() {
		LoadingView overActivity = LoadingView.attachToActivity(activity);
		// Over an activity, the overlay goes into the window's content frame, not into the
		// LinearLayout.
		assertSame(activity.findViewById(android.R.id.content), overActivity.getParent());

		// Over a view, the view moves into a new RelativeLayout that takes its slot at index 1,
		// and the overlay sits beside it in that wrapper.
		LoadingView overView = LoadingView.attachToView(text);
		RelativeLayout wrapper = (RelativeLayout) overView.getParent();
		assertSame(wrapper, text.getParent());
		assertSame(wrapper, content.getChildAt(1));
		// The wrapper keeps the 200 pixel width the text had.
		assertEquals(200, wrapper.getLayoutParams().width);
		TextView filling = new TextView(activity);
		content.addView(filling, new LinearLayout.LayoutParams(-1, -1));
		// -1 is MATCH_PARENT, so an overlay over a filling view must fill its wrapper's height as
		// well.
		assertEquals(-1, LoadingView.attachToView(filling).getLayoutParams().height);

		TextView lone = new TextView(activity);
		// A view with no parent cannot be wrapped in place, so a new RelativeLayout is returned
		// with the view first and the overlay second.
		RelativeLayout layout = LoadingView.attachToLoneView(lone);
		assertSame(lone, layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof LoadingView);
	}

	/** Text sizes are pixels once read; at xhdpi one sp is two pixels. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void layoutSizesDrawableBackgroundAndWidgetStyles() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.lv_background, "@drawable/ic_launcher")
				.addAttribute(R.attr.lv_loadingText, "Wait")
				.addAttribute(R.attr.lv_loadingTextSize, "20sp")
				.addAttribute(R.attr.loadingViewButtonStyle, "@android:style/TextAppearance.Large")
				.addAttribute(R.attr.loadingViewProgressStyle, "@android:style/Widget.ProgressBar.Large")
				.build();
		LoadingView view = new LoadingView(activity, attrs);
		TextView loading = (TextView) Fixtures.findByText(view, TextView.class, "Wait");
		// The 20sp text becomes 40 pixels once it is read.
		assertEquals(40f, loading.getTextSize(), 0.01f);
		// The button takes TextAppearance.Large, which is 22sp, from loadingViewButtonStyle; at
		// xhdpi that is 44 pixels.
		assertEquals(44f, view.getIdleButton().getTextSize(), 0.01f);
		// The progress bar is found as the first child of the loading text's parent, so this
		// lookup depends on that child order.
		ProgressBar progress = (ProgressBar) ((android.view.ViewGroup) loading.getParent()).getChildAt(0);
		// 152 pixels is the large platform progress style's 76dp minimum width, doubled at xhdpi.
		assertEquals(152, progress.getMinimumWidth());

		// The overlay style's own size replaces the attribute value: 36 pixels, which is 18sp.
		view.switchStyle(R.style.bob_LoadingViewOverlay);
		assertEquals(36f, loading.getTextSize(), 0.01f);
		// Style 0 restores the sizes read from the attributes, so the text goes back to 40 pixels.
		view.switchStyle(0);
		assertEquals(40f, loading.getTextSize(), 0.01f);
	}

	@Test
	public void idleStylesButtonAndBackKey() {
		// A newly attached view starts in the loading state and shows its default text.
		LoadingView view = LoadingView.attachToActivity(activity);
		assertTrue(view.isLoading());
		assertEquals("Loading...", Fixtures.shownText(view));

		// The style passed with setLoading(false, ...) supplies both the idle message and the
		// button label.
		view.setLoading(false, R.style.bob_LoadingViewOverlay_DataError);
		assertEquals("No data found. Please try again.", Fixtures.shownText(view));
		assertEquals("Try again", view.getIdleButton().getText().toString());
		view.switchStyle(R.style.bob_LoadingViewOverlay);
		// After switching back to the base overlay style, a plain setLoading(false) shows that
		// style's connection message.
		view.setLoading(false);
		assertEquals("Please check your internet connection.", Fixtures.shownText(view));

		final List<String> calls = new ArrayList<>();
		view.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView lv) {
				calls.add("retry");
				// Calling super keeps the default click handling, which puts the view back into
				// loading, as the next assertion shows.
				super.OnIdleButtonClick(lv);
			}
		});
		view.getIdleButton().performClick();
		assertEquals(1, calls.size());
		assertTrue(view.isLoading());

		// A one-element array lets the anonymous listener read a value that the test changes
		// later.
		final boolean[] keep = { true };
		view.setLoadingViewListener(new LoadingView.LoadingViewListener() {
			public void onLoadingViewShow(LoadingView lv) { calls.add("show"); }
			public void onLoadingViewHide(LoadingView lv) { calls.add("hide"); }
			public boolean onBackKeyPressed(LoadingView lv) { return keep[0]; }
		});
		assertTrue(view.isOverlayMode());
		// In overlay mode the back key is offered to the listener first. Returning true keeps the
		// overlay shown, and the key counts as handled.
		assertTrue(view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(view.isVisible());
		keep[0] = false;
		// Returning false lets the back key hide the view, which fires onLoadingViewHide.
		view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(view.isVisible());
		view.show();
		// No show is recorded for the retry click, because this listener was set after it. Then
		// comes one hide from the back key and one show.
		assertEquals("[retry, hide, show]", calls.toString());
	}
}
