/*
 * Declares what a scratch view must support: anti-aliasing, turning scratching on and off, an
 * overlay colour, a reveal size and a reset.
 */
package com.selnenia.bankofbeirut.checkinandwin.composites;

public interface IWScratchView {

    public void setAntiAlias(boolean isAntiAlias);

    public void setScratchable(boolean scratchable);

    public boolean isScratchable();

    /**
     * Takes a colour value.
     */
    public void setOverlayColor(int color);

    public void setRevealSize(int revealSize);

    /**
     * Util Methods
     */
    public void resetView();

}
