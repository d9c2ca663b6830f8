/*
 * Sends the stored user's request for an extra check-in at one branch and reports the outcome as a
 * TaskResponse with no payload. The constructor without a commander supplies the default commander
 * that does the work, and params[0] must be the branch id as a String. Network and data failures
 * do not propagate: each sets its own status code and keeps the exception in extra.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads.tasks;

import android.content.Context;

import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class AllowExtraCheckinTask extends BaseTask<TaskResponse<Void>>
{
	public AllowExtraCheckinTask(Context context, AbstractTaskCommander<TaskResponse<Void>> commander)
	{
		super(context, commander);
	}

	public AllowExtraCheckinTask(Context context)
	{
		this(context, new AbstractTaskCommander<TaskResponse<Void>>() {

			@Override
			public TaskResponse<Void> executeAsync(Context context, Object... params) {
				TaskResponse<Void> response = new TaskResponse<Void>();
				try {
					UserStorage user = new UserStorage(context);
					
					String branchId = (String) params[0];
					// The user id comes from local storage, not from params, so a login must
					// already have saved it.
					String userId = user.getUserId();
					
					DataManager.allowExtraCheckin(context, branchId, userId);
					response.status = TaskResponse.StatusCode.STATUS_OK;
				}
				catch(ConnectivityException e) {
					response.status = TaskResponse.StatusCode.STATUS_NETWORK_ERROR;
					response.extra = e;
					e.printStackTrace();
				}
				catch(DataException e) {
					response.status = TaskResponse.StatusCode.STATUS_DATA_ERROR;
					response.extra = e;
					e.printStackTrace();
				}
				return response;
			}
		});
	}
	
	@Override
	public void executeAsync(Object... params) {
		super.executeAsync(params);
	}
}
