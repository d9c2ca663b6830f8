/*
 * A view that paints an opaque overlay over its whole area and clears the finger's path from it.
 * Touches add points to a single Path. Each draw repaints the overlay and then replays the whole
 * path with a clear-mode stroke, so every scratch made since the last reset stays visible. Callers
 * can turn scratching off, change the colour or stroke width, and reset the card.
 */
package com.selnenia.bankofbeirut.checkinandwin.composites;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card overlay: it covers what lies beneath with a solid colour, and the finger's path
 * wipes it away, revealSize pixels wide.
 */
public class WScratchView extends View implements IWScratchView {
    /**
     * An opaque grey (alpha FF). Any alpha below FF would let the content beneath show through
     * before any scratching.
     */
    private static final int DEFAULT_COLOR = 0xFFC0C0C0;
    /**
     * The stroke width in pixels, which is the width of the cleared trail.
     */
    private static final int DEFAULT_REVEAL_SIZE = 30;

    private final Paint mOverlayPaint = new Paint();
    private final Paint mScratchPaint = new Paint();
    private final Path mPath = new Path();
    private boolean mScratchable = true;

    public WScratchView(Context context) {
        this(context, null);
    }

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cleared path must punch through this view's own layer, not the window.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mOverlayPaint.setColor(DEFAULT_COLOR);
        mScratchPaint.setColor(Color.TRANSPARENT);
        mScratchPaint.setStyle(Paint.Style.STROKE);
        mScratchPaint.setStrokeCap(Paint.Cap.ROUND);
        mScratchPaint.setStrokeJoin(Paint.Join.ROUND);
        mScratchPaint.setStrokeWidth(DEFAULT_REVEAL_SIZE);
        // CLEAR mode wipes the pixels under the stroke, including the overlay drawn just before in
        // the same draw.
        mScratchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is repainted in full on every draw, so the cleared areas come only from
        // replaying mPath.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mOverlayPaint);
        canvas.drawPath(mPath, mScratchPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled, so it can go to the views beneath.
        if (!mScratchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a new subpath keeps separate strokes from being joined by a line.
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            // The lift point is added too, so the stroke reaches where the finger left the screen.
            case MotionEvent.ACTION_UP:
                mPath.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as cancel or a second finger, are consumed without changing
                // the path or redrawing.
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    public void setAntiAlias(boolean isAntiAlias) {
        // Smooths the edges of the cleared trail; the overlay paint is not changed.
        mScratchPaint.setAntiAlias(isAntiAlias);
    }

    @Override
    public void setScratchable(boolean scratchable) {
        mScratchable = scratchable;
    }

    @Override
    public boolean isScratchable() {
        return mScratchable;
    }

    /**
     * Takes a colour value.
     */
    @Override
    public void setOverlayColor(int color) {
        mOverlayPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setRevealSize(int revealSize) {
        // Because the whole path is replayed on each draw, the new width also applies to earlier
        // scratches. No redraw is requested here, so the change shows at the next draw.
        mScratchPaint.setStrokeWidth(revealSize);
    }

    /**
     * Covers the whole card again.
     */
    @Override
    public void resetView() {
        // With an empty path, the next draw paints the overlay with nothing cleared.
        mPath.reset();
        invalidate();
    }
}
