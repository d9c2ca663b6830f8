/*
 * Result type with the same fields as LoaderResponse and a Throwable extra.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads;

public class TaskResponse<T> extends BaseTaskResponse<T, Throwable> {
}
