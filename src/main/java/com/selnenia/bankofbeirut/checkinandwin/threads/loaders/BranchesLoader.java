/*
 * Loads the branch list in the background through DataManager and wraps it, or the failure, in a
 * LoaderResponse. The first call keeps the response in a field, so later calls on the same loader
 * return that object without fetching again, even when it holds an error.
 */
package com.selnenia.bankofbeirut.checkinandwin.threads.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.BranchesCollections;
import com.selnenia.bankofbeirut.checkinandwin.threads.LoaderResponse;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class BranchesLoader extends AsyncTaskLoader<LoaderResponse<BranchesCollections>>{
	
	private LoaderResponse<BranchesCollections> response;

	public BranchesLoader(Context context) {
		super(context);
	}
	
	@Override
	public LoaderResponse<BranchesCollections> loadInBackground() {
		if(response == null){
			response = new LoaderResponse<BranchesCollections>();
		try {
			// Status is set to OK before the fetch; a thrown exception overwrites it, and data
			// then stays null.
			response.status = LoaderResponse.StatusCode.STATUS_OK;
			response.data = DataManager.getBranches(getContext());
		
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
