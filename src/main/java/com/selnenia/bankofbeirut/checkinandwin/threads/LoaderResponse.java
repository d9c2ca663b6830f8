/*
 * Loader result type; the loaders store a caught exception in extra.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads;

public class LoaderResponse<T> extends BaseTaskResponse<T, Throwable> {

}
