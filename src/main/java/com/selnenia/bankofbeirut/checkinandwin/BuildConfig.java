package com.selnenia.bankofbeirut.checkinandwin;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
