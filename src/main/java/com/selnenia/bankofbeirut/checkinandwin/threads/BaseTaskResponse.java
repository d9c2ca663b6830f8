/*
 * Carries a task's outcome: a status code, the data and an extra value such as an error. The
 * data-only constructor marks the status OK; the status-only constructor leaves data null.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads;

public class BaseTaskResponse<T, E> {

    /**
     * -2 and -3 match the offline and already-checked-in values in ServerProxy.ServerCode.
     */
    public interface StatusCode {
        public static final int STATUS_OK_START = 0;
        public static final int STATUS_OK = 1;
        public static final int STATUS_NETWORK_ERROR = 2;
        public static final int STATUS_WARNING = 8;
        public static final int STATUS_DATA_ERROR = 4;
        public static final int STATUS_APPLICATION_OFFLINE = -2;
		public static final int STATUS_ALREADY_CHECKED_IN = -3;
    }

    public int status;
    public T data;
    public E extra;

    public BaseTaskResponse() {
    }

    /**
     * When T is Integer, passing an int picks this status constructor, not the data constructor.
     */
    public BaseTaskResponse(int status) {
        super();
        this.status = status;
        this.data = null;
    }

    public BaseTaskResponse(T data) {
        super();
        this.status = BaseTaskResponse.StatusCode.STATUS_OK;
        this.data = data;
    }

    public BaseTaskResponse(int status, T data) {
        super();
        this.status = status;
        this.data = data;
    }

    @Override
    public String toString() {
        return "TaskResponse [status=" + status + ", data=" + data + ", extra="
                + extra + "]";
    }

}
