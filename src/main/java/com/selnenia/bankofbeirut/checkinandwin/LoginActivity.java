/*
 * Signs the user in with Facebook and then registers the login with the app's own server before
 * opening the main screen. A tap on the login image, or a user already in UserStorage, opens a
 * session with read permissions and then asks for publish permissions. Once "publish_stream" is
 * granted, onSessionStateChange fetches the profile, saves it to UserStorage and calls getFbLogin.
 * getFbLogin runs GetFbLoginTask with the device id, Facebook id and full name. A status of 1 from
 * the task starts the branches loader, and loaded branch data opens MainActivity. The loading
 * overlay shows progress throughout, and its idle button retries whichever step last stopped.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.bankofbeirut.checkinandwin.facebook.Permissions;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.LoginUser;
import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.BranchesCollections;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.LoaderResponse;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.selnenia.bankofbeirut.checkinandwin.threads.loaders.BranchesLoader;
import com.selnenia.bankofbeirut.checkinandwin.threads.tasks.GetFbLoginTask;
import com.selnenia.bankofbeirut.checkinandwin.utils.DeviceUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

public class LoginActivity extends BaseActivity implements LoadingView.LoadingViewListener,
		LoaderManager.LoaderCallbacks<LoaderResponse<BranchesCollections>> {

	/**
	 * Request code given to the publish-permission request. Its result comes back through
	 * onActivityResult, which passes it on to uiHelper.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;

	/**
	 * Loader id that onCreateLoader maps to BranchesLoader. Any other id makes onCreateLoader
	 * return null.
	 */
	protected static final int LOADER_GET_BRANCHES = 1;

	private ImageView authButton;

	/**
	 * Passes this activity's lifecycle events and activity results to the Facebook SDK, and
	 * reports session state changes to callback.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Built once, on the first getFbLogin call, and reused by every retry. onLoadingViewHide
	 * cancels it if it is still running.
	 */
	private GetFbLoginTask mGetFbLoginTask;

	private FontUtils fonts;

	/**
	 * Set in onBatchCompleted just before the first getFbLogin call. Idle-button retries send the
	 * same value again.
	 */
	String deviceId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		fonts = new FontUtils(this);
		
		TextView welcomeText = (TextView)findViewById(R.id.activity_login_welcomeText);
		welcomeText.setTypeface(fonts.fontRalewayRegular);
		
		setupLoadingView();
		

		// Field initializers run before onCreate, so callback is already set when it is handed to
		// the helper here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		

		authButton = (ImageView) findViewById(R.id.login_button);
		
		authButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSession();
			}
		});
		
		UserStorage store = new UserStorage(LoginActivity.this);
		// A user is already stored: log in again automatically
		if( !store.getUserId().equals("")){
			openSession();
		}
		
		setupActionBar();
		
	}
	
	/**
	 * Without a network connection only a toast is shown. A session lacking "email" is replaced by
	 * a newly built one opened for read, and its OPENED state reaches callback. Otherwise the flow
	 * goes straight on to the publish request.
	 */
	private void openSession(){
		if(DeviceUtils.checkNetworkState(LoginActivity.this)){
			if (!Session.getActiveSession().getPermissions().contains("email")) {
				// Open a new session with the read permissions first
				Session.OpenRequest auth = new Session.OpenRequest(this);
				auth.setPermissions(Permissions.getFbPermissions());
				auth.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				// The Facebook app is tried first, with the web login dialog as the fallback.
				auth.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				auth.setCallback(callback);
				Session session = new Session.Builder(LoginActivity.this)
						.setApplicationId(getString(R.string.fb_app_id)).build();
				// The session is made active before it opens, so the identity checks in
				// requestPublishPermissions' caller and in the me-request callback match this
				// session.
				Session.setActiveSession(session);
				session.openForRead(auth);

			} else {
				requestPublishPermissions(Session.getActiveSession());
			}
		}else{
			Toast.makeText(LoginActivity.this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Does nothing unless the session is open and still lacks "publish_stream". Once the grant
	 * arrives, onResume sees the permission and starts the profile fetch, because callback acts
	 * only on OPENED.
	 */
	private void requestPublishPermissions(Session session) {
		if (session != null && session.isOpened()) {
			if (!session.getPermissions().contains("publish_stream")) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						LoginActivity.this, Permissions.getFbPublishPermissions())
						.setRequestCode(REAUTH_ACTIVITY_CODE);
				newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				newPermissionsRequest.setRequestCode(REAUTH_ACTIVITY_CODE);
				Session.setActiveSession(session);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// This runs on every resume. Returning to this screen with "publish_stream" already
		// granted therefore starts the profile fetch and server login again.
		if (session != null && (session.isOpened() || session.isClosed())) {
			if(session.getPermissions().contains("publish_stream")){
				onSessionStateChange(session, session.getState(), null);
			}
		}
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only OPENED is handled: with publish rights it fetches the profile, and without them it asks
	 * for those rights. Every other state is ignored.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			switch (state) {
			case OPENED:
				if (session.getPermissions().contains("publish_stream")) {
					onSessionStateChange(session, state, exception);
				} else {
					requestPublishPermissions(session);
				}
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * The me-request callback saves a LoginUser only if the session is still the active one and a
	 * user came back. The batch callback then runs and decides the next step from what is in
	 * storage. Because that check reads storage and not the response, a user saved by an earlier
	 * login also lets the flow go on.
	 */
	private void onSessionStateChange(final Session session, SessionState state,
			Exception exception) {

		Request meRequest = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					public void onCompleted(GraphUser user, Response response) {
						if (session == Session.getActiveSession()) {
							if (user != null) {
								String userID = user.getId().toString();
								// For example, a first name "First" and a last name "Last" give
								// "First Last".
								String fullName = user.getFirstName().toString()+" "+user.getLastName().toString();
								String userName = user.getUsername().toString();
								String accessToken = session.getAccessToken();
								// When the profile map has no "email" key, the email is stored as
								// an empty string.
								String email = (user.asMap().containsKey("email") ? user.asMap().get("email").toString() : "");
								LoginUser loguser = new LoginUser(userID,fullName,userName,accessToken,email);
								UserStorage store = new UserStorage(LoginActivity.this);
								store.saveLoginUser(loguser);
							}
						}
						if(response.getError()!=null){
							Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
						}
					}
				});
		RequestBatch requestBatch = new RequestBatch(meRequest);
		requestBatch.addCallback(new RequestBatch.Callback() {

			@Override
			public void onBatchCompleted(RequestBatch batch) {
				UserStorage user = new UserStorage(LoginActivity.this);
				if(!user.getLoginUser().getFbid().equals("")){
					deviceId = DeviceUtils.getDeviceId(LoginActivity.this);
					getFbLogin();
				}else{
					mLoadingView.hide();
					Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The overlay is shown before the async request starts, so it is already visible while the
		// request runs. It is hidden only on the failure path in onBatchCompleted.
		mLoadingView.show();
		requestBatch.executeAsync();
	}
	
	
	private void setupActionBar() {
		getSupportActionBar().setTitle(getString(R.string.title_login));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}
	

	
	/**
	 * Attaches the overlay hidden, ready for onSessionStateChange and getFbLogin to show it. Its
	 * first idle listener reruns the server login. onLoadFinished replaces this listener on a
	 * failure so that retries reload the branches instead.
	 */
	private void setupLoadingView() {
		mLoadingView = LoadingView.attachToActivity(this, true);
		mLoadingView.switchStyle(R.style.bob_LoadingViewOverlay);
		mLoadingView.setLoadingViewListener(this);
		mLoadingView.showLoadingText(true);
		mLoadingView.setMessage("Please wait... Logging In");
		mLoadingView.hide();
		
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);				
				getFbLogin();
			}
		});
	}
	
	@Override
	public void onLoadingViewShow(LoadingView view) {
		
	}

	@Override
	public void onLoadingViewHide(LoadingView view) {
		// Hiding the overlay while a request is in flight cancels the login task, so no status
		// arrives after the user has dismissed the overlay.
		if (mLoadingView.isLoading() && mGetFbLoginTask!= null) {
			mGetFbLoginTask.cancelAsync();
		}
		
	}

	@Override
	public boolean onBackKeyPressed(LoadingView view) {
		return false;
	}

	/**
	 * Reads the Facebook id and full name from UserStorage, which onSessionStateChange filled in.
	 * Status 1 moves on to the branches loader. Statuses 2 and 4 stop the spinner so the idle
	 * button can retry, and status 4 uses the error style and shows the server's message if there
	 * is one. Any other status leaves the overlay in its loading state.
	 */
	private void getFbLogin() {
		mLoadingView.show();
		mLoadingView.setLoading(true);
		
		if (mGetFbLoginTask == null) {
			mGetFbLoginTask = new GetFbLoginTask(this);
			mGetFbLoginTask.setTaskHelperCallback(new BaseTask.AbstractTaskCallback<TaskResponse<Void>>() {
				@Override
				public void onPostExecute(TaskResponse<Void> result) {
					if (result.status == TaskResponse.StatusCode.STATUS_OK) {
						// initLoader returns the existing loader if one already has this id.
						// forceLoad then starts a fresh load in either case.
						getSupportLoaderManager()
						.initLoader(LOADER_GET_BRANCHES, null, LoginActivity.this).forceLoad();
					} else if (result.status == TaskResponse.StatusCode.STATUS_NETWORK_ERROR) {
						mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay);
					} else if (result.status == TaskResponse.StatusCode.STATUS_DATA_ERROR) {
						mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay_DataError);
						
						if (result.extra != null && !TextUtils.isEmpty(result.extra.getMessage())) {
							mLoadingView.setMessage(result.extra.getMessage());
						}
					}
				}
			});
		}
		UserStorage store = new UserStorage(LoginActivity.this);
		mGetFbLoginTask.executeAsync(new Object[] {
				deviceId, store.getLoginUser().getFbid(), store.getLoginUser().getFullname() 
		});		
	}
	
	@Override
	public Loader<LoaderResponse<BranchesCollections>> onCreateLoader(int id, Bundle args) {
		Loader<LoaderResponse<BranchesCollections>> loader = null;
		
		switch (id) {
		case LOADER_GET_BRANCHES:
			loader = new BranchesLoader(this);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResponse<BranchesCollections>> loader,
			LoaderResponse<BranchesCollections> result) {
		// Any non-null data counts as success, whatever the status. finish removes the login
		// screen, so Back from MainActivity does not return here.
		if (result.data != null) {
			
			mLoadingView.hide();			
			Intent mainActivityIntent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(mainActivityIntent);
			finish();
		} else if (result.status == LoaderResponse.StatusCode.STATUS_NETWORK_ERROR) {
			// From here on the idle button restarts the branches loader instead of rerunning the
			// server login. restartLoader drops the earlier loader and its result.
			mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
				@Override
				public void OnIdleButtonClick(LoadingView loadingView) {
					super.OnIdleButtonClick(loadingView);
					getSupportLoaderManager().restartLoader(LOADER_GET_BRANCHES, null, LoginActivity.this).forceLoad();
				}
			});
			
			mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay);
		} else if (result.status == LoaderResponse.StatusCode.STATUS_DATA_ERROR) {
			mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
				@Override
				public void OnIdleButtonClick(LoadingView loadingView) {
					super.OnIdleButtonClick(loadingView);
					getSupportLoaderManager().restartLoader(LOADER_GET_BRANCHES, null, LoginActivity.this).forceLoad();
				}
			});
			
			// Status 4 also shows the server message when the response carries one. Other statuses
			// with null data change nothing on the overlay.
			mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay_DataError);		
			if (result.extra != null && !TextUtils.isEmpty(result.extra.getMessage())) {
				mLoadingView.setMessage(result.extra.getMessage());
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResponse<BranchesCollections>> loader) {
		
	}

}
