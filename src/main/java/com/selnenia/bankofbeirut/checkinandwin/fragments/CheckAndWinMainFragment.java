/*
 * Runs the check-in screen. A tap on the check-in image asks FusedLocationUtils for a position,
 * sorts the cached branches by distance, and, if the nearest one is within the checkin_range
 * resource, confirms with the user and sends a GetCheckinTask for it. A successful check-in posts
 * to the user's Facebook feed and opens the success screen for a result. When that screen returns,
 * an invite dialog may lead to a friend picker, a tagged feed post, an AllowExtraCheckinTask and
 * then a new check-in. Every step reads the shared sorted branches list, whose first entry is the
 * branch acted on, and one LoadingView shows progress, errors and retry buttons.
 */
package com.selnenia.bankofbeirut.checkinandwin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.bankofbeirut.checkinandwin.ApplicationContext;
import com.selnenia.bankofbeirut.checkinandwin.CheckInAndWinOhNoActivity;
import com.selnenia.bankofbeirut.checkinandwin.CheckInAndWinOppsActivity;
import com.selnenia.bankofbeirut.checkinandwin.CheckInAndWinSuccessActivity;
import com.selnenia.bankofbeirut.checkinandwin.FriendPickerActivity;
import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.dialogs.ConfirmDialog;
import com.selnenia.bankofbeirut.checkinandwin.dialogs.InviteDialog;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.TaskResponse;
import com.selnenia.bankofbeirut.checkinandwin.threads.tasks.AllowExtraCheckinTask;
import com.selnenia.bankofbeirut.checkinandwin.threads.tasks.GetCheckinTask;
import com.selnenia.bankofbeirut.checkinandwin.utils.BranchesUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FusedLocationUtils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as its own click listener for the check-in image and as the LoadingView listener, so hiding
 * that view while a request is loading cancels the check-in task.
 */
public class CheckAndWinMainFragment extends Fragment implements View.OnClickListener, LoadingView.LoadingViewListener {

	private ImageView mCheckInButton;

	private UserStorage user;

	private TextView txtMainUsername;

	private TextView txtMainWelcome;

	private TextView txtMainCheckInAndWin;

	private FontUtils fonts;

	/**
	 * Created in onCreateView and reused by every step: it shows loading while a task runs and
	 * switches to an idle style with a retry button on failure.
	 */
	protected LoadingView mLoadingView;

	/**
	 * Built on the first checkIn call and reused afterwards, so its callback is registered only
	 * once.
	 */
	private GetCheckinTask mGetCheckinTask;

	/**
	 * Last non-null fix from FusedLocationUtils, read only by the runnable that sorts the
	 * branches.
	 */
	private Location cLocation;

	/**
	 * Cached branches sorted nearest first by getLocation; later steps all read index 0, so
	 * getLocation must have filled this list before checkIn, the invite flow or the extra check-in
	 * runs.
	 */
	ArrayList<Branch> branches;
	
	/**
	 * Request code for the success screen; its return triggers the invite prompt in
	 * onActivityResult.
	 */
	static int REQUEST_INVITE = 1000;
	
	/**
	 * Request code for FriendPickerActivity; only a RESULT_OK return leads to the tagged feed
	 * post.
	 */
	static int REQUEST_FRIENDS_PICKER = 1001;
	
	/**
	 * Created lazily by allowExtraCheckIn and reused, the same way as mGetCheckinTask.
	 */
	AllowExtraCheckinTask mAllowExtraCheckinTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent because LoadingView wraps this view below, and that wrapper,
		// not this view, is returned.
		View view = inflater.inflate(R.layout.fragment_check_and_win, null);
		// A recreated fragment gets back the sorted branches that the invite flow still needs.
		if (savedInstanceState != null) {
			branches = savedInstanceState.getParcelableArrayList("Branches");
		}

		user = new UserStorage(getActivity());
		fonts = new FontUtils(getActivity());

		txtMainUsername = (TextView) view.findViewById(R.id.activity_main_username);
		txtMainUsername.setTypeface(fonts.fontRalewayBold);
		// Requires a stored login user, since getLoginUser() is dereferenced directly.
		txtMainUsername.setText("WELCOME " + user.getLoginUser().getFullname());
		
		txtMainWelcome = (TextView) view.findViewById(R.id.activity_main_welcome);
		txtMainWelcome.setTypeface(fonts.fontRalewayRegular);
		
		txtMainCheckInAndWin = (TextView) view.findViewById(R.id.activity_main_checkin);
		txtMainCheckInAndWin.setTypeface(fonts.fontRalewayExtraBold);
		
		mCheckInButton = (ImageView) view.findViewById(R.id.activity_main_checkinButton);
		mCheckInButton.setOnClickListener(this);

		setupActionBar();
		
		// attachToLoneView puts the fragment view and a LoadingView into one RelativeLayout, and
		// the cast on the next line relies on the LoadingView being child 1.
		RelativeLayout layout = LoadingView.attachToLoneView(view);
		mLoadingView = (LoadingView) layout.getChildAt(1);
		mLoadingView.switchStyle(R.style.bob_LoadingViewOverlay);
		mLoadingView.setLoadingViewListener(this);
		// Starts hidden and is shown only when a location lookup or a request begins.
		mLoadingView.hide();
		
		return layout;
	}

	private void setupActionBar() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_checkin));
		
		// The title and the home button go through the support bar (under the AppCompat theme the
		// platform one is null), so the host must be an ActionBarActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		} else
			((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
	}

	public void onClick(View v) {
		// Only the check-in image is handled; other ids fall through to the empty default.
		switch(v.getId()) {
		case R.id.activity_main_checkinButton:
			getLocation();
			break;
		default:
			break;
		}

	}

	private void getLocation() {

		// The overlay goes up before the lookup and stays up until the dialog, the out-of-range
		// screen or checkIn takes over.
		mLoadingView.show();
		mLoadingView.showLoadingText(true);
		mLoadingView.setMessage("Getting your location & Calculating the distance to 1 of Bank of Beirut Branches...");
		
		FusedLocationUtils locationUtils = new FusedLocationUtils();
		locationUtils.getLocation(getActivity(), new FusedLocationUtils.LocationResult() {
			@Override
			public void gotLocation(final Location location) {
				// A null location is handled like being out of range: the overlay closes and the
				// out-of-range screen opens.
				if (location != null) {
					cLocation = location;

					// The sorting, the dialog and the activity start are posted to the UI thread
					// from the location callback.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// sortBranchesByNearest gets longitude before latitude, the
								// reverse of the distFrom order below; index 0 of the result is
								// taken as the nearest branch.
								branches = BranchesUtils
										.sortBranchesByNearest(
												DataManager.getCachedBranches(getActivity())
														.getBranches(),
												cLocation.getLongitude(),
												cLocation.getLatitude());

								// Distance from the nearest branch to the fix, in whatever unit
								// distFrom returns; checkin_range must be in that same unit.
								double nearestDistance = BranchesUtils.distFrom(
										branches.get(0).getLatitude(), branches
												.get(0).getLongitude(),
										cLocation.getLatitude(),
										cLocation.getLongitude());
								// The limit is a string resource parsed on each check. With a
								// range of "0.5", a distance of 0.3 opens the confirm dialog and
								// 0.7 opens the out-of-range screen.
								if (nearestDistance < Double
										.parseDouble(getString(R.string.checkin_range))) {
									final ConfirmDialog mDialog = new ConfirmDialog();
									mDialog.setMessage(getString(R.string.confirm_dialog_agree_message));
									mDialog.setDialogListener(new ConfirmDialog.ConfirmDialogListener() {
										@Override
										public void onOkButtonClick(ConfirmDialog dialog, View v) {
											// Confirming checks in at the nearest branch; the
											// overlay stays up because checkIn immediately shows
											// it in loading mode.
											checkIn(String.valueOf(branches.get(0).getIdentity()),
													branches.get(0).getImagePath());
											mDialog.dismiss();
										}

										@Override
										public void onCancelButtonClick(ConfirmDialog dialog, View v) {
											mDialog.dismiss();
											// Cancelling closes both the dialog and the location
											// overlay, leaving the idle screen.
											mLoadingView.hide();
										}
									});
									mDialog.show(getFragmentManager(), "ConfirmDialog");
								}
								else {
									mLoadingView.hide();
									Intent intent = new Intent(getActivity(),
											CheckInAndWinOppsActivity.class);
									startActivity(intent);
								}
							} catch (ConnectivityException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					mLoadingView.hide();
					Intent intent = new Intent(getActivity(),
							CheckInAndWinOppsActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends the check-in for one branch and routes the reply by status: 1 is success, -3 opens the
	 * OhNo screen, 2 and 4 show an idle overlay with a retry; any other status leaves the overlay
	 * loading.
	 */
	private void checkIn(final String branchId, final String imagePath) {
		mLoadingView.show();
		mLoadingView.setLoading(true);
		
		// The task and its callback are created once; later calls only run it again with the new
		// branch id.
		if(mGetCheckinTask == null) {
			mGetCheckinTask = new GetCheckinTask(getActivity());
			mGetCheckinTask.setTaskHelperCallback(new BaseTask.AbstractTaskCallback<TaskResponse<Voucher>>() {

				@Override
				public void onPostExecute(TaskResponse<Voucher> result) {
					// On success an asynchronous feed post starts first, then the success screen
					// opens for a result with the branch id, name, image path and voucher, so the
					// invite flow can follow when it returns.
					if(result.status == TaskResponse.StatusCode.STATUS_OK) {
						publishCheckInOnFB(
								Session.getActiveSession(), 
								"App by Bank of Beirut", 
								"" + user.getLoginUser().getFullname() + " has just checked in at " + branches.get(0).getName() + " branch. To play download the app from: http://app.example/checkinwin",
								branches.get(0).getImagePath()
								);
						Intent intent = new Intent(getActivity(),
								CheckInAndWinSuccessActivity.class);
						intent.putExtra(BundleExtras.EXTRA_BRANCH_ID, branchId);
						intent.putExtra(BundleExtras.EXTRA_BRANCH_NAME, branches.get(0).getName());
						intent.putExtra(BundleExtras.EXTRA_BRANCH_IMAGE, imagePath);
						intent.putExtra(BundleExtras.EXTRA_VOUCHER, result.data);
						startActivityForResult(intent, REQUEST_INVITE);
						mLoadingView.hide();
					} else if(result.status == TaskResponse.StatusCode.STATUS_ALREADY_CHECKED_IN) {
						mLoadingView.hide();
						Intent intent = new Intent(getActivity(), CheckInAndWinOhNoActivity.class);
						startActivity(intent);
					}else if (result.status == TaskResponse.StatusCode.STATUS_NETWORK_ERROR) {
						// Status 2 keeps the normal overlay style; the retry button shows a
						// progress message and calls checkIn again with the same branch.
						mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay);
						mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener(){
							public void OnIdleButtonClick(
									LoadingView loadingView) {
								super.OnIdleButtonClick(loadingView);
								mLoadingView.showLoadingText(true);
								mLoadingView.setMessage("Calculating the distance to 1 of Bank of Beirut Branches...");
								checkIn(branchId,imagePath);
							}
						});

					} else if(result.status == TaskResponse.StatusCode.STATUS_DATA_ERROR) { 
						// Status 4 uses the data error style and shows the message from
						// result.extra when there is one; otherwise the previous message stays.
						mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay_DataError);
						if(result.extra != null && !TextUtils.isEmpty(result.extra.getMessage())) {
							mLoadingView.setMessage(result.extra.getMessage());
						}
						
						mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener(){
							public void OnIdleButtonClick(
									LoadingView loadingView) {
								super.OnIdleButtonClick(loadingView);
								mLoadingView.showLoadingText(true);
								mLoadingView.setMessage("Calculating the distance to 1 of Bank of Beirut Branches...");
								checkIn(branchId,imagePath);
							}
						});

					}
				}
			});
		}
		mGetCheckinTask.executeAsync(branchId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("Branches", branches);
	}

	public void onLoadingViewShow(LoadingView loadingView) {}

	/**
	 * Hiding the overlay while it is still in loading mode cancels a running check-in; the extra
	 * check-in task is not cancelled here.
	 */
	public void onLoadingViewHide(LoadingView loadingView) {
		 if(mLoadingView.isLoading() && mGetCheckinTask != null) {
			 mGetCheckinTask.cancelAsync();
		 }		
	}

	public boolean onBackKeyPressed(LoadingView loadingView) {
		return false;
	}
	
	
	/**
	 * Posts a link story to the session's me/feed through the Graph API on a background
	 * RequestAsyncTask. The reply's id is read but not used and a JSON error is only logged, so
	 * the check-in result never depends on this post.
	 */
	private void publishCheckInOnFB(Session session, String caption, String description, String image) {
		
		Bundle postParams = new Bundle();
		postParams.putString("name", "CheckIn & Win");
		postParams.putString("caption",caption);
		postParams.putString("description",description);
		postParams.putString("link","http://app.example/checkinwin");
		postParams.putString("picture",image);
		
	    Request.Callback callback= new Request.Callback() {
	        public void onCompleted(Response response) {
	            try {
	                if(response.getGraphObject() != null) {
	                	response.getGraphObject().getInnerJSONObject().getString("id");
	                }
	            } catch (JSONException e) {
	                Log.i("bob_debug","Facebook JSON error " + e.getMessage());
	            }
	        }
	    };

	Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
		
	    RequestAsyncTask task = new RequestAsyncTask(request);
	    task.execute();
		
	}
	
	/**
	 * Asks the server to allow one more check-in. Status 1 runs checkIn for the nearest branch;
	 * statuses 2 and 4 show a retry that calls this method again with the same id.
	 */
	private void allowExtraCheckIn(final String branchId) {
		mLoadingView.show();
		mLoadingView.setLoading(true);
		
		if(mAllowExtraCheckinTask == null) {
			mAllowExtraCheckinTask = new AllowExtraCheckinTask(getActivity());
			mAllowExtraCheckinTask.setTaskHelperCallback(new BaseTask.AbstractTaskCallback<TaskResponse<Void>>() {
				@Override
				public void onPostExecute(TaskResponse<Void> result) {
					if(result.status == TaskResponse.StatusCode.STATUS_OK) {
						// Uses branches index 0 instead of branchId; in the invite flow both refer
						// to the same nearest branch.
						checkIn(String.valueOf(branches.get(0).getIdentity()), branches.get(0).getImagePath());
					}else if (result.status == TaskResponse.StatusCode.STATUS_NETWORK_ERROR) {
						mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay);
						mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener(){
							public void OnIdleButtonClick(
									LoadingView loadingView) {
								super.OnIdleButtonClick(loadingView);
								mLoadingView.showLoadingText(true);
								mLoadingView.setMessage("Loading...");
								allowExtraCheckIn(branchId);
							}
						});

					} else if(result.status == TaskResponse.StatusCode.STATUS_DATA_ERROR) {
						mLoadingView.setLoading(false, R.style.bob_LoadingViewOverlay_DataError);
						if(result.extra != null && !TextUtils.isEmpty(result.extra.getMessage())) {
							mLoadingView.setMessage(result.extra.getMessage());
						}
						mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener(){
							public void OnIdleButtonClick(
									LoadingView loadingView) {
								super.OnIdleButtonClick(loadingView);
								mLoadingView.showLoadingText(true);
								mLoadingView.setMessage("Loading...");
								allowExtraCheckIn(branchId);
							}
						});

					}
				}
			});
		}
		mAllowExtraCheckinTask.executeAsync(branchId);
	}
	
	/**
	 * Makes the same feed post as publishCheckInOnFB, but tagged with the chosen friends and a
	 * fixed place id. A reply that carries an id unlocks an extra check-in through
	 * allowExtraCheckIn; a failed post closes the overlay.
	 */
	private void publishFriendRequest(Session session, String caption, String description, String image,ArrayList<GraphUser> listOfFriends) {
		
		Bundle postParams = new Bundle();
		postParams.putString("name", "CheckIn & Win");
		postParams.putString("caption",caption);
		postParams.putString("description",description);
		postParams.putString("link","http://app.example/checkinwin");
		postParams.putString("picture",image);
		
		// Joins the friend ids with commas and no trailing comma: ids 11, 22 and 33 give
		// "11,22,33", and an empty list gives an empty string.
		String friendsIds = "";
		for(int i = 0 ; i < listOfFriends.size() ; i++) {
			if(i == listOfFriends.size()-1)
				friendsIds += listOfFriends.get(i).getId();
			else
				friendsIds += listOfFriends.get(i).getId() + ",";
		}
		postParams.putString("tags", friendsIds);
		postParams.putString("place", "356626491078215");
		
	    Request.Callback callback= new Request.Callback() {
	        public void onCompleted(Response response) {
	            try {
	                if(response.getGraphObject() != null
	                		&& response.getGraphObject().getInnerJSONObject().getString("id") != null) {
	                	allowExtraCheckIn(String.valueOf(branches.get(0).getIdentity()));
	                } else {
	                	mLoadingView.hide();
	                }
	            } catch (JSONException e) {
	                Log.i("bob_debug","Facebook JSON error " + e.getMessage());
	                mLoadingView.hide();
	            }
	        }
	    };

	Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
		
	    RequestAsyncTask task = new RequestAsyncTask(request);
	    task.execute();
		
	}
	
	/**
	 * Handles two returns: from the success screen, which may lead to the invite dialog, and from
	 * the friend picker, which leads to the tagged post.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The success screen's result code is ignored; whether the invite is offered depends only
		 // on the isInviteFriend flag in ApplicationContext.
		 if(requestCode == REQUEST_INVITE) {
			 if(((ApplicationContext)getActivity().getApplicationContext()).isInviteFriend()) {
					final InviteDialog mDialog = new InviteDialog();
					mDialog.setMessage(getString(R.string.invite_dialog_message));
					mDialog.setDialogListener(new InviteDialog.InviteDialogListener() {
						@Override
						public void onOkButtonClick(InviteDialog dialog, View v) {
							mDialog.dismiss();
							//Invite your friend
			            	 Intent intent = new Intent();
			            	 intent.setData(FriendPickerActivity.FRIEND_PICKER);
			            	 intent.setClass(getActivity(), FriendPickerActivity.class);
			            	 startActivityForResult(intent,REQUEST_FRIENDS_PICKER);
						}
						@Override
						public void onCancelButtonClick(InviteDialog dialog, View v) {
							mDialog.dismiss();
						}
					});
					mDialog.show(getFragmentManager(), "Invite Your Friend");
			 }
		 } else if(requestCode == REQUEST_FRIENDS_PICKER) {
			 // Only a confirmed pick continues. The friends are read from ApplicationContext, not
			 // from the returned intent, so the picker must store them there before it finishes.
			 if(resultCode == Activity.RESULT_OK) {
				 // The overlay stays in loading mode through the post and the extra check-in that
				 // follow.
				 mLoadingView.show();
				 mLoadingView.setLoading(true);
				 ArrayList<GraphUser> listOfFriends = (ArrayList<GraphUser>) ((ApplicationContext)getActivity().getApplicationContext()).getListOfFriends();
	      	    	publishFriendRequest(Session.getActiveSession(), 
							"App by Bank of Beirut", 
							"" + user.getLoginUser().getFullname() + " has just invited a friend to checkin at any Bank of Beirut branch and win valuable prizes.",
							branches.get(0).getImagePath(),
							listOfFriends
							); 

			 }
		 }

	}
	
	/**
	 * Opens a Facebook requests dialog. A completed request with a request id runs checkIn for the
	 * nearest branch; a cancel, a missing id or any other error only shows a toast.
	 */
	private void sendRequestDialog(final Context context) {
		Bundle params = new Bundle();
	    params.putString("message", "Download Checkin & Win and win valuable prizes.");

	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(context,
	            Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            Toast.makeText(context, 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        } else {
	                            Toast.makeText(context, 
	                                "Network Error", 
	                                Toast.LENGTH_SHORT).show();                                
	                        }
	                    } else {
	                        final String requestId = values.getString("request");
	                        if (requestId != null) {
	                            checkIn(String.valueOf(branches.get(0).getIdentity()), branches.get(0).getImagePath());
	                        } else {
	                            Toast.makeText(context, 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    }   
	                }

	            })
	            .setTitle("Invite your friends")
	            .build();
		requestsDialog.show();
	}
	
	
	

}
