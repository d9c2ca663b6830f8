/*
 * Static calls that build POST requests from URLs held in string resources, each with the
 * application id, and pass them to ServerProxy. They also keep local copies through JsonProvider:
 * the branch list with its version, and the list of won tickets. getBranches sends the cached
 * version id and falls back to the cache when no new data arrives. claimTicket appends the ticket
 * to the local list and stores it before the claim request is sent, and getWinningTickets reads
 * that same list back.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.modules;

import android.content.Context;

import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.BranchesCollections;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.JsonProvider;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.ServerProxy;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.ServerResponse;
import com.google.gson.reflect.TypeToken;
import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataManager {


    public static String getFbLogin(Context context,String deviceId, String fbId,String fbName)
            throws ConnectivityException, DataException {

        String url = context.getString(R.string.Api_FbLogin);

        HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        request.addPostParam("applicationId",context.getString(R.string.Application_Id));
        request.addPostParam("deviceId",deviceId);
        request.addPostParam("fbId",fbId);
        request.addPostParam("platformId","2");

        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, fbName would be left out of the request.
            request.addPostParam("fbName",URLEncoder.encode(fbName,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ServerProxy.load(request,String.class);
    }



    public static BranchesCollections getBranches(Context context)
            throws ConnectivityException, DataException {
        String url = context.getString(R.string.Api_GetBranches);
        HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        request.addPostParam("applicationId",context.getString(R.string.Application_Id));
        // With no cache this sends "0"; with a cached version of 12 it sends "12".
        request.addPostParam("versionId", getCachedBranches(context) == null ? "0" : String.valueOf(getCachedBranches(context).getVersionId()));

        BranchesCollections resData =  ServerProxy.load(request,BranchesCollections.class);
        // Non-null data replaces the cache; otherwise the cached copy is returned, which is null
        // when nothing was ever cached.
        if(resData != null)
            JsonProvider.storeObject(context, resData);
        else resData = getCachedBranches(context);

        return resData;
    }


    public static BranchesCollections getCachedBranches(Context context) throws ConnectivityException {
        BranchesCollections cachedObject;
        try {
            // A DataException while reading the cache counts as no cache, while a
            // ConnectivityException still reaches the caller.
            cachedObject =  JsonProvider.getCachedObject(context, BranchesCollections.class);
        }catch (DataException e){
            e.printStackTrace();
            cachedObject =null;
        }
        return cachedObject;
    }


    public static ServerResponse checkIn(Context context ,String branchId, String userId) throws ConnectivityException, DataException {

        String url = context.getString(R.string.Api_CheckIn);

        HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        request.addPostParam("applicationId",context.getString(R.string.Application_Id));
        request.addPostParam("branchId",branchId);
        request.addPostParam("userId",userId);


        // Unlike the other calls, this returns a ServerResponse object rather than a value read as
        // a given class.
        return ServerProxy.loadResponse(request);

    }

    public static void claimTicket(Context context ,int branchId, String voucherId, String userId, String fullName, String number, String address, String clientVoucherId) throws ConnectivityException, DataException {

        String url = context.getString(R.string.Api_Claim);


        HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        request.addPostParam("applicationId",context.getString(R.string.Application_Id));
        // branchId is an int here, so it is turned into text for the request.
        request.addPostParam("branchId",String.valueOf(branchId));
        request.addPostParam("voucherId",voucherId);
        request.addPostParam("userId",userId);
        try {
            request.addPostParam("fullName",URLEncoder.encode(fullName,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.addPostParam("number",number);
        request.addPostParam("address",address);
        request.addPostParam("clientVoucherId",clientVoucherId);

        // Looks up the voucher cached under voucherId and the branch with the same id in the
        // cached branch list, for the local ticket record.
        Voucher v = JsonProvider.getCachedObject(context, Voucher.class, voucherId);
        Branch b = getCachedBranches(context).getBranch(branchId);
        ArrayList<WinningTicket> arr = getWinningTickets(context);
        // Today's date in the format WinningTicket.compareTo parses: 5 March 2016 becomes
        // "05-03-2016".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        arr.add(new WinningTicket(v,b,dateFormat.format(date),clientVoucherId));
        // The whole list is rewritten under "winnigTickets", the key getWinningTickets reads; both
        // must keep the same spelling.
        JsonProvider.storeObject(context, "winnigTickets", arr);
        // Runs after the local store, so if this request throws, the ticket is already saved
        // locally.
        ServerProxy.load(request,Void.class);

    }

    public static ArrayList<WinningTicket> getWinningTickets(Context context) throws DataException, ConnectivityException {
        Type type = new TypeToken<ArrayList<WinningTicket>>() { }.getType();
        ArrayList<WinningTicket> arr = new ArrayList<WinningTicket>();
        try {
            // If reading throws a DataException, the empty list made above is returned instead.
            arr = JsonProvider.getCachedObject(context, "winnigTickets", type);
        }catch (DataException e){

        }

        return arr;
    }

    public static void allowExtraCheckin(Context context ,String branchId, String userId) throws ConnectivityException, DataException {

        String url = context.getString(R.string.Api_AllowExtraCheckin);

        HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        request.addPostParam("applicationId",context.getString(R.string.Application_Id));
        request.addPostParam("branchId",branchId);
        request.addPostParam("userId",userId);


        // The response body is not used; only a thrown exception tells the caller the request
        // failed.
        ServerProxy.load(request,Void.class);

    }
}
