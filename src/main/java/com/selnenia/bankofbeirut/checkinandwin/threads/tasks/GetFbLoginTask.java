/*
 * Logs the device in with a Facebook identity and keeps the user id the server issues locally for
 * later tasks. The default commander expects three String params: device id, Facebook id and
 * Facebook name, in that order. Network and data failures are reported as status codes, with the
 * exception in extra.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads.tasks;

import android.content.Context;

import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetFbLoginTask extends BaseTask<TaskResponse<Void>>
{
	public GetFbLoginTask(Context context, AbstractTaskCommander<TaskResponse<Void>> commander)
	{
		super(context, commander);
	}

	public GetFbLoginTask(Context context)
	{
		this(context, new AbstractTaskCommander<TaskResponse<Void>>() {

			@Override
			public TaskResponse<Void> executeAsync(Context context, Object... params) {
				TaskResponse<Void> response = new TaskResponse<Void>();
				try {
					
					String deviceId = (String) params[0];
					String fbId = (String) params[1];
					String fbName = (String) params[2];
				
					String userId = DataManager.getFbLogin(context, deviceId, fbId, fbName);
					
					// The id is saved only after the server call returns; when the call throws,
					// this code leaves the stored user id unchanged. Other tasks read this id
					// through UserStorage.getUserId.
					UserStorage user = new UserStorage(context);
					user.saveUserId(userId);
					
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
