/*
 * Holds the app's custom permission names as string constants, one per permission.
 */
package com.selnenia.bankofbeirut.checkinandwin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selnenia.bankofbeirut.checkinandwin.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.selnenia.bankofbeirut.checkinandwin.permission.MAPS_RECEIVE";
    }
}
