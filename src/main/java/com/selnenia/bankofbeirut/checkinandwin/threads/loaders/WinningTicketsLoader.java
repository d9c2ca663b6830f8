/*
 * Fetches winning tickets through DataManager in the background, sorts them and wraps them, or the
 * failure, in a LoaderResponse. The response is kept in a field on the first call, so each later
 * call returns that same object without another fetch, errors included.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.threads.LoaderResponse;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

import java.util.ArrayList;
import java.util.Collections;

public class WinningTicketsLoader extends AsyncTaskLoader<LoaderResponse<ArrayList<WinningTicket>>>{
	
	private LoaderResponse<ArrayList<WinningTicket>> response;

	public WinningTicketsLoader(Context context) {
		super(context);
	}
	
	@Override
	public LoaderResponse<ArrayList<WinningTicket>> loadInBackground() {
		if(response == null){
			response = new LoaderResponse<ArrayList<WinningTicket>>();
		try {
			response.status = LoaderResponse.StatusCode.STATUS_OK;
			ArrayList<WinningTicket> arr = DataManager.getWinningTickets(getContext());
			// Sorts in place by WinningTicket's natural ordering before the list is stored, so
			// callers receive it already ordered.
			Collections.sort(arr);
			response.data = arr; 
		} catch (ConnectivityException e) {
			e.printStackTrace();
			response.status = LoaderResponse.StatusCode.STATUS_NETWORK_ERROR;
			response.extra = e;
		} catch (DataException e) {
			e.printStackTrace();
			response.status = LoaderResponse.StatusCode.STATUS_DATA_ERROR;
			response.extra = e;
		}
		}
		return response;
	}

}
