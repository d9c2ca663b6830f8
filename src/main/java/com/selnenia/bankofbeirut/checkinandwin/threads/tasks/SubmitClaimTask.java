/*
 * Submits the claim for a voucher at a branch, with the claimant's contact details, on behalf of
 * the stored user. The default commander takes six String params in order: branch id, voucher id,
 * full name, number, address, client voucher id. The user id is read from local storage. Success
 * is marked OK, and network and data failures become status codes that carry the exception.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads.tasks;

import android.content.Context;

import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class SubmitClaimTask extends BaseTask<TaskResponse<Void>>
{
	public SubmitClaimTask(Context context, AbstractTaskCommander<TaskResponse<Void>> commander)
	{
		super(context, commander);
	}

	public SubmitClaimTask(Context context)
	{
		this(context, new AbstractTaskCommander<TaskResponse<Void>>() {

			@Override
			public TaskResponse<Void> executeAsync(Context context, Object... params) {
				TaskResponse<Void> response = new TaskResponse<Void>();
				try {
					UserStorage user = new UserStorage(context);
					
					String branchId = (String) params[0];
					String voucherId = (String) params[1];
					String fullName = (String) params[2];
					String number = (String) params[3];
					String address = (String) params[4];
					String clientVoucherId = (String) params[5];
					String userId = user.getUserId();
					
					// The branch id arrives as a String but is sent as an int, so "12" becomes 12.
					// A non-numeric value throws NumberFormatException, which neither catch
					// handles, so it leaves this method.
					DataManager.claimTicket(context, 
							Integer.parseInt(branchId), 
							voucherId, 
							userId, 
							fullName, 
							number,
							address,
							clientVoucherId);
					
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
