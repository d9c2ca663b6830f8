package com.selnenia.bankofbeirut.checkinandwin.composites;

/**
 * Controls for a scratch-off overlay view.
 */
public interface IWScratchView {

    public void setAntiAlias(boolean isAntiAlias);

    public void setScratchable(boolean scratchable);

    public boolean isScratchable();

    /**
     * The parameter is passed straight to the implementation, so whether it is a color or a
     * resource id depends on that class.
     */
    public void setOverlayColor(int ResId);

    public void setRevealSize(int revealSize);

    /**
     * Util Methods
     */
    public void resetView();

}
