/*
 * Collects the winner's contact details and submits the claim for a won voucher. onCreate reads
 * the branch, voucher and client voucher id extras and pre-fills the name and phone. It also
 * attaches a hidden loading overlay. The finish button and the overlay's idle button both call
 * submitClaim, which validates the three fields and runs one shared SubmitClaimTask. When the task
 * reports success, the win is posted to the user's Facebook feed and the activity finishes. Hiding
 * the overlay while loading cancels the task.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.selnenia.bankofbeirut.checkinandwin.threads.tasks.SubmitClaimTask;
import com.selnenia.bankofbeirut.checkinandwin.utils.DeviceUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScratchWinSuccessActivity extends BaseActivity implements View.OnClickListener, LoadingView.LoadingViewListener {

    protected LoadingView mLoadingView;
    private FontUtils fonts;
    private TextView txtFullName;
    private TextView txtPhoneNumber;
    private TextView txtAddress;
    private Button btnFinishSubmit;
    /**
     * Starts empty but is overwritten in onCreate from the intent extras.
     */
    private String branchId = "";
    private String clientVoucherID;
    private Voucher mVoucher;
    /**
     * Created lazily on the first valid submit and reused for every retry, so its callback is
     * registered only once.
     */
    private SubmitClaimTask mSubmitClaimTask;
    private String branchImageUrl;
    private String branchName;

    @Override
    public void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_win_sucess);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        branchId = getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_ID);
        // This is the dash-separated serial shown on the scratch card, sent with the claim.
        clientVoucherID = getIntent().getExtras().getString(BundleExtras.EXTRA_CLIENT_VOUCHER_ID);
        branchImageUrl = getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_IMAGE);
        // set font
        fonts = new FontUtils(this);
        UserStorage user = new UserStorage(this);
        mVoucher = getIntent().getParcelableExtra(BundleExtras.EXTRA_VOUCHER);
        branchName=getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_NAME);

        txtFullName = (TextView) findViewById(R.id.activity_scratch_win_success_TxtFullName);
        txtPhoneNumber = (TextView) findViewById(R.id.activity_scratch_win_success_TxtPhoneNumber);
        txtAddress = (TextView) findViewById(R.id.activity_scratch_win_success_TxtAddress);
        btnFinishSubmit = (Button) findViewById(R.id.activity_scratch_win_button_finish);
        btnFinishSubmit.setOnClickListener(this);


        // update fields
        txtFullName.setText(user.getLoginUser().getFullname());
        txtPhoneNumber.setText(DeviceUtils.getPhoneNumber(this));

        // set loading screen
        setupLoadingView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_scratch_win_button_finish:
                submitClaim();
                break;
        }
    }

    /**
     * Set up loading view
     */
    private void setupLoadingView() {
        // The overlay is attached and configured once, then hidden straight away. It only appears
        // when a valid submit starts.
        mLoadingView = LoadingView.attachToActivity(this, true);
        mLoadingView.switchStyle(R.style.bob_LoadingViewOverlay);
        mLoadingView.showLoadingText(true);
        mLoadingView.setMessage("Submitting your data...");
        mLoadingView.setLoadingViewListener(this);
        mLoadingView.hide();
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView loadingView) {
                super.OnIdleButtonClick(loadingView);

                // If user clicks on the button submit the claim again
                submitClaim();
            }
        });
    }

    /**
     * Function which submits the claim for Check in & WIN
     */
    private void submitClaim() {
        // hide keyboard
        if (getCurrentFocus() != null) {
            // The keyboard is closed so the loading overlay and the error markers are not hidden
            // behind it.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Reset errors.
        txtFullName.setError(null);
        txtPhoneNumber.setError(null);
        txtAddress.setError(null);

        // Store values at the time of the submit attempt.
        String fullname = txtFullName.getText().toString();
        String mobile = txtPhoneNumber.getText().toString();
        String address = txtAddress.getText().toString();


        boolean cancel = false;
        View focusView = null;


        // Check for a valid address.
        if (TextUtils.isEmpty(address)) {
            txtAddress.setError(getString(R.string.empty_field));
            focusView = txtAddress;
            cancel = true;
        }


        // Check for a valid mobile number
        if (TextUtils.isEmpty(mobile)) {
            txtPhoneNumber.setError(getString(R.string.empty_field));
            focusView = txtPhoneNumber;
            cancel = true;
        }


        // Check for a valid full name
        if (TextUtils.isEmpty(fullname)) {
            txtFullName.setError(getString(R.string.empty_field));
            focusView = txtFullName;
            cancel = true;
        }



        // focusView is set whenever cancel is true, so requestFocus cannot hit null here.
        if (cancel) {
            // There was an error; don't attempt submit and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // show loading view
            mLoadingView.show();

            // check if submit task is null
            if (mSubmitClaimTask == null) {
                mSubmitClaimTask = new SubmitClaimTask(this);
                mSubmitClaimTask.setTaskHelperCallback(new BaseTask.AbstractTaskCallback<TaskResponse<Void>>() {
                    @Override
                    public void onPostExecute(TaskResponse<Void> result) {
                        // A status of 1 means success, 2 stops the spinner in the normal style,
                        // and 4 switches to the data-error style. Any other status leaves the
                        // overlay spinning.
                        if (result.status == TaskResponse.StatusCode.STATUS_OK) {

                            // publish to FB
                            UserStorage user = new UserStorage(ScratchWinSuccessActivity.this);
                            // The post uses the current Facebook session and the branch image,
                            // with a caption built from the stored user's name, the winning value
                            // and the branch name. The request runs in the background, and
                            // finish() does not wait for it.
                            publishCheckInOnFB(
                                    Session.getActiveSession(),
                                    "App by Example Bank",
                                    user.getLoginUser().getFullname()+" has just won $"+mVoucher.getWinningValue()+" at "+
                                    branchName+" branch. To play download the app from: http://app.example/checkinwin",
                                    branchImageUrl
                            );

                            // finish activity after submitting data
                            finish();

                        } else if (result.status == TaskResponse.StatusCode.STATUS_NETWORK_ERROR) {
                            // Stopping the spinner leaves the overlay idle, and its idle button
                            // calls submitClaim again.
                            mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay);
                        } else if (result.status == TaskResponse.StatusCode.STATUS_DATA_ERROR) {
                            mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay_DataError);
                            // A non-empty server message replaces the default "Submitting" text.
                            // Otherwise the earlier message stays.
                            if (result.extra != null && !TextUtils.isEmpty(result.extra.getMessage())) {
                                mLoadingView.setMessage(result.extra.getMessage());
                            }
                        }
                    }
                });
            }

            // The order of arguments must match what SubmitClaimTask expects: branch, voucher
            // identity, name, mobile, address, then client voucher id.
            mSubmitClaimTask.executeAsync(branchId, mVoucher.getIdentity(), fullname, mobile, address,clientVoucherID);
        }

    }

    @Override
    public void onLoadingViewShow(LoadingView view) {
    }

    @Override
    public void onLoadingViewHide(LoadingView view) {
        // Cancels only while a request is still running. An overlay closed after an error leaves
        // the task alone.
        if (mLoadingView.isLoading() && mSubmitClaimTask != null) {
            mSubmitClaimTask.cancelAsync();
        }
    }

    @Override
    public boolean onBackKeyPressed(LoadingView view) {
        // Returns false for every back key press on the overlay.
        return false;
    }

    /**
     * Function which publishes the check in information to FB
     */
    private void publishCheckInOnFB(Session session, String caption, String description, String image) {
        // These are the feed post fields sent with the Graph API POST: a fixed name and link, plus
        // the caption, description and picture passed in.
        Bundle postParams = new Bundle();
        postParams.putString("name", "CheckIn & Win");
        postParams.putString("caption", caption);
        postParams.putString("description", description);
        postParams.putString("link", "http://app.example/checkinwin");
        postParams.putString("picture", image);

        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                try {
                    // The response is only parsed for the new post's id. A JSON error is logged,
                    // and nothing is reported to the user.
                    if (response.getGraphObject() != null) {
                        JSONObject graphResponse = response.getGraphObject()
                                .getInnerJSONObject();
                        String postId = graphResponse.getString("id");
                    }
                } catch (JSONException e) {
                    Log.i("bob_debug",
                            "Facebook JSON error " + e.getMessage());
                }
            }
        };

        // Posts to the current user's feed using the session passed in.
        Request request = new Request(session, "me/feed", postParams,
                HttpMethod.POST, callback);

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }
}
