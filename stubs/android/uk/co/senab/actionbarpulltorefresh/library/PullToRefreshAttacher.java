/*
 * Stand-in for ActionBar-PullToRefresh (only an unusable 0.5 POM is served), written from this
 * app's calls: a downward drag of a refreshable view that is scrolled to its top starts a
 * refresh; the header's look is not rebuilt.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PullToRefreshAttacher {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /** How far, as a share of the view's height, a drag must go to start a refresh. */
    private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

    private final int touchSlop;
    private boolean refreshing;

    protected PullToRefreshAttacher(Activity activity) {
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void addRefreshableView(final View view, final OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = v.canScrollVertically(-1) ? -1 : event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float distance = event.getY() - startY;
                        if (startY >= 0 && !refreshing && distance > touchSlop
                                && distance >= v.getHeight() * REFRESH_SCROLL_DISTANCE) {
                            setRefreshing(true);
                            listener.onRefreshStarted(v);
                        }
                        startY = -1;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
