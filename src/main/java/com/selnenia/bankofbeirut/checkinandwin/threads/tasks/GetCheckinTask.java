/*
 * Checks the stored user in at a branch and returns the voucher the server sends back. The default
 * commander reads the branch id from params[0] and calls the server. It copies the server's status
 * code and parses the reply data into a Voucher. When a voucher is parsed, it records the
 * invite-friend popup flag on the application object and caches the voucher locally under its
 * identity. Connectivity and data failures become status codes, with the exception kept in extra.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads.tasks;

import android.content.Context;

import com.selnenia.bankofbeirut.checkinandwin.ApplicationContext;
import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.JsonProvider;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.ServerResponse;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetCheckinTask extends BaseTask<TaskResponse<Voucher>>
{
	public GetCheckinTask(Context context, AbstractTaskCommander<TaskResponse<Voucher>> commander)
	{
		super(context, commander);
	}

	public GetCheckinTask(Context context)
	{
		this(context, new AbstractTaskCommander<TaskResponse<Voucher>>() {

			@Override
			public TaskResponse<Voucher> executeAsync(Context context, Object... params) {
				TaskResponse<Voucher> response = new TaskResponse<Voucher>();
				try {
					UserStorage user = new UserStorage(context);
					
					String branchId = (String) params[0];
					String userId = user.getUserId();
					
					ServerResponse serverResponse = DataManager.checkIn(context, branchId, userId);
					// The status is copied straight from the server reply, so a reply that is not
					// OK still goes on to parsing below.
					response.status = serverResponse.Response;
					response.data = JsonProvider.getObject(serverResponse.Data,
							Voucher.class);
					
					// Parsing can yield null, so the flag and the local copy are written only when
					// a voucher was parsed; the response is returned with the server's status
					// either way.
					if(response.data != null) {
						((ApplicationContext)context.getApplicationContext()).setInviteFriend(response.data.isShowPopup());
						JsonProvider.storeObject(context, response.data, response.data.getIdentity());
					}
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
