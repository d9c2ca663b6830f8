/*
 * Wraps an AsyncTask so a callback object receives pre-execute, result and cancel events while a
 * commander does the background work with the stored context. Each executeAsync call that passes
 * its checks builds a fresh TaskLoader. The running and asyncFinished flags are set by that
 * loader's main-thread callbacks and decide whether later calls may start.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseTask<T>{
	private boolean running = false;
	private boolean asyncFinished = false;

	private Context mContext;
	private TaskLoader mTask;
	private AbstractTaskCallback<T> mListener;
	private AbstractTaskCommander<T> mCommander;

	public BaseTask(Context context, AbstractTaskCommander<T> commander) {
		this.mContext = context;
		this.mCommander = commander;
	}

	public void setTaskHelperCallback(AbstractTaskCallback<T> l) {
		this.mListener = l;
	}

	public void executeAsync(final Object... params) {
		executeAsync(false, false, params);
	}

	public void executeAsync(boolean once, boolean force,
			final Object... params) {
		// With once set, a call is skipped after a non-null result has arrived; with force set, a
		// running task is cancelled and replaced; otherwise a call is skipped while one is
		// running.
		if (once && !asyncFinished || !once)
			if (force || !force && !isRunning()) {
				if (force) {
					cancelAsync();
				}
				mTask = new TaskLoader() {

					@Override
					protected T doInBackground(Object... params2) {
						// Without a commander the task yields null, which leaves asyncFinished
						// false.
						if (mCommander == null)
							return  null;
						else
							return mCommander.executeAsync(mContext,
									params2);
					}
				};
				mTask.execute(params);
			}
	}

	public void cancelAsync() {
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			running = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public interface AbstractTaskCommander<T> {
		public T executeAsync(Context context, Object... params);
	}

	public static abstract class AbstractTaskCallback<T>  {
		public void onPreExecute() {
		};

		public abstract void onPostExecute(T result);

		public void onTaskCanceled() {
		};
	}

	abstract class TaskLoader extends AsyncTask<Object, Void, T> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
			asyncFinished = false;
			if (mListener != null)
				mListener.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A task cancelled by force may report after its successor started; only the current
			// task clears the flag.
			if (mTask == this)
				running = false;
			if (mListener != null)
				mListener.onTaskCanceled();
		}

		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			running = false;

			// Only a non-null result marks completion for once mode, so after a null result a once
			// call can run again.
			if (result != null)
				asyncFinished = true;

			if (mListener != null)
				mListener.onPostExecute(result);
		}

		@Override
		protected abstract T doInBackground(Object... params);

	}

}
