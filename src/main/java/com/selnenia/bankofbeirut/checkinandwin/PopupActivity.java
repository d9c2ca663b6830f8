/*
 * Shows a pushed message as a dialog-like screen, filled from the "Title", "Body" and "Image"
 * extras of the intent that opened it. The content is refreshed on every resume from pushIntent,
 * which onNewIntent replaces when a new push arrives while the popup is open. Dismiss just closes
 * the popup. Open starts the app at LoginActivity when the popup is a task's base activity, and
 * otherwise returns to the screen beneath it.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.composites.ImageLoader;

import java.util.List;

public class PopupActivity extends Activity {

	private TextView txtMessage;
	private TextView txtTitle;
	private ImageView image;
	
	private Button btnOpen, btnDismiss;
	
	private ImageLoader imageLoader;
	
	private Intent pushIntent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_main);
		
		txtTitle = (TextView)findViewById(R.id.popup_title);
		txtMessage = (TextView)findViewById(R.id.popup_message);
		image = (ImageView)findViewById(R.id.popup_image);
		
		btnOpen = (Button)findViewById(R.id.popup_btn_open);
		btnDismiss = (Button)findViewById(R.id.popup_btn_dismiss);
		
		imageLoader = new ImageLoader(this);
		
		// Kept in a field so that onNewIntent can swap it. setupPopup reads it on each resume.
		pushIntent = getIntent();
		
		btnOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A popup opened straight from a notification has nothing of the app beneath it,
				// so the app is started from its login screen.
				if (isOnlyActivityInStack()) {
					
					Intent main = new Intent(PopupActivity.this, LoginActivity.class);
					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(main);
					finish();
				} else {
					
					finish();
				}
			}
		});
		
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setupPopup();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Android calls onResume after onNewIntent, so setupPopup shows the new message right
		// away.
		pushIntent = intent;
	}
	

	protected void setupPopup() {
		
		String message = pushIntent.getStringExtra("Body");
		String title = pushIntent.getStringExtra("Title");
		String imagePath = pushIntent.getStringExtra("Image");
		
		// A missing or empty extra leaves the layout's default text or image in place.
		if (!TextUtils.isEmpty(message)) {
			// Html.fromHtml followed by toString drops the markup, and the line break tag becomes
			// a newline in plain text.
			txtMessage.setText(Html.fromHtml(message+"<br/>For more details follow us on Facebook: facebook.example/samplepage").toString());
		}
	
		if (!TextUtils.isEmpty(title)) {
			txtTitle.setText(Html.fromHtml(title).toString());
		}
		
		if (!TextUtils.isEmpty(imagePath)) {
			imageLoader.DisplayImage(imagePath, image);
		}

	}
	
	/**
	 * Scans every running task, not only the current one. It returns true if any task's base
	 * activity is this class from this package.
	 */
	private boolean isOnlyActivityInStack() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
	    boolean onlyActivityInStack = false;

	    for (ActivityManager.RunningTaskInfo info : tasks) {
	        //is this popup the task's "base" activity?
	        if (info.baseActivity.getPackageName().equals(getPackageName()) &&
	        	info.baseActivity.getClassName().equals(getClass().getName())) {
	            onlyActivityInStack = true;
	            break;
	        }
	    }
	    
	    return onlyActivityInStack;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
