/*
 * Provides an overlay view that shows either a loading state (a spinner with a message) or an idle
 * state (an icon, a message and a retry button). All settings live in a LoadingViewStyle object: a
 * constructor reads one from XML attributes into mStyleMain, initView builds the fixed child tree,
 * and setupView pushes the style's fields onto those children. switchStyle swaps mStyleMain for
 * another style from the optional lv_styles array and runs setupView again. Most setters write
 * both to mStyleMain and to the matching child. The static attach methods put a new LoadingView
 * over an activity's content or over a given view, wrapping the target in a RelativeLayout when
 * its container cannot stack children.
 */
package com.obtalia.reloaded.ui.loadingview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalia.reloaded.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadingView extends LinearLayout {

	/**
	 * Source of view ids for the children built in initView. It starts at 1 and stays within
	 * 1..0x00FFFFFF, so it never hands out 0.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	private final static String DEFAULT_IDLE_TEXT = "No Connection";
	private final static String DEFAULT_IDLE_BUTTON_TEXT = "Retry";
	private final static String DEFAULT_LOADING_TEXT = "Loading...";
	/**
	 * An icon resource of 0 makes setImageResource leave the idle icon without an image.
	 */
	private final static int DEFAULT_IDLE_ICON = 0;
	private final static int DEFAULT_TEXT_COLOR = 0xFF888888;
	/**
	 * Applied in sp by setupView when no size attribute is given.
	 */
	private final static float DEFAULT_TEXT_SIZE = 18;
	/**
	 * One complete set of settings for the view. The instance held in mStyleMain is live: setters
	 * change it in place, and setupView reads it back.
	 */
	public static class LoadingViewStyle{
		/**
		 * Resource id this style was built from. It stays 0 for the style read from the layout,
		 * which is how switchStyle(0) finds that style again.
		 */
		protected int mStyleId;
		protected boolean mLoading = true;
		protected boolean mShowLoadingtext = true;
		protected boolean mShowIdleText = false;
		protected boolean mShowIdleButton = true;
		protected boolean mShowIdleIcon = true;
		protected boolean mOverlayMode = false;
		protected String mTextLoading = DEFAULT_LOADING_TEXT;
		protected String mTextIdle = DEFAULT_IDLE_TEXT;
		protected String mTextIdleButton = DEFAULT_IDLE_BUTTON_TEXT;
		protected float mLoadingTextSize = DEFAULT_TEXT_SIZE;
		protected float mIdleTextSize = DEFAULT_TEXT_SIZE;
		protected int mLoadingTextColor = DEFAULT_TEXT_COLOR;
		protected int mIdleTextColor = DEFAULT_TEXT_COLOR;
		/**
		 * -1 means the background attribute is not a resource reference. In that case
		 * mBackgroundColor is consulted instead.
		 */
		protected int mBackgroundResId;
		/**
		 * -1 means no color. So a background color whose int value is -1 is treated the same as no
		 * background.
		 */
		protected int mBackgroundColor;
		protected float mIdleIconMarginBottom;
		protected int mIdleIconResId;
		/**
		 * Fraction of full opacity given to the background in overlay mode. With 0.8 the drawable
		 * alpha becomes (int)(255 * 0.8) = 204.
		 */
		protected float mOverlayAlpha;
		protected int mLoadingTextAppearance;
		protected int mIdleTextAppearance;
		protected int mButtonStyleResId;
		protected int mProgressStyleResId;
		
		/**
		 * Leaves every field at its initializer. The constructors use it as an empty holder before
		 * setAttrs fills it from XML.
		 */
		public LoadingViewStyle(){
		}
		/**
		 * Pass a style resource defined in the style.xml 
		 * @param context
		 * @param styleId Should belong to attr: LoadingViewStyle
		 */
		@SuppressLint("NewApi")
		public LoadingViewStyle(Context context,int styleId){
			// Kept so switchStyle can select this style by the same resource id later.
			this.mStyleId = styleId;
			TypedArray array = 
					context.obtainStyledAttributes( styleId, R.styleable.LoadingView );
			try {
				// Values come only from the given style resource, not from a layout. If a read
				// throws, the fields not yet read keep their initial values; the array is recycled
				// either way.
				mBackgroundResId = array.getResourceId(R.styleable.LoadingView_lv_background, -1);
				mBackgroundColor = mBackgroundResId != -1 ? -1 : array.getColor(R.styleable.LoadingView_lv_background, -1);
				mLoading =  array.getBoolean(R.styleable.LoadingView_lv_isLoading, true);
				mOverlayMode = array.getBoolean(R.styleable.LoadingView_lv_overlayMode, false);
				mShowLoadingtext = array.getBoolean(R.styleable.LoadingView_lv_showLoadingText, true);
				mShowIdleText = array.getBoolean(R.styleable.LoadingView_lv_showIdleText, false);
				mShowIdleIcon = array.getBoolean(R.styleable.LoadingView_lv_showIdleIcon, true);
				mShowIdleButton = array.getBoolean(R.styleable.LoadingView_lv_showIdleButton, true);
				mTextLoading = array.getString(R.styleable.LoadingView_lv_loadingText) == null? DEFAULT_LOADING_TEXT : array.getString(R.styleable.LoadingView_lv_loadingText);
				mTextIdle = array.getString(R.styleable.LoadingView_lv_IdleText) == null? DEFAULT_IDLE_TEXT : array.getString(R.styleable.LoadingView_lv_IdleText);
				mTextIdleButton = array.getString(R.styleable.LoadingView_lv_IdleButtonText) == null? DEFAULT_IDLE_BUTTON_TEXT : array.getString(R.styleable.LoadingView_lv_IdleButtonText);
				// Unlike setAttrs, which uses getDimensionPixelSize, this keeps the fractional
				// pixel value. -1 still marks an unset size, so setupView falls back as it does
				// for the layout style.
				mLoadingTextSize = array.getDimension(R.styleable.LoadingView_lv_loadingTextSize, -1);
				mIdleTextSize = array.getDimension(R.styleable.LoadingView_lv_IdleTextSize, -1);
				mLoadingTextColor = array.getColor(R.styleable.LoadingView_lv_loadingTextColor, DEFAULT_TEXT_COLOR);
				// An unset idle color takes the loading color that was just read, so the two texts
				// match by default.
				mIdleTextColor = array.getColor(R.styleable.LoadingView_lv_IdleTextColor, mLoadingTextColor);
				mIdleIconMarginBottom = array.getDimension(R.styleable.LoadingView_lv_IdleIcon_marginBottom, 0.0f);
				mIdleIconResId = array.getResourceId(R.styleable.LoadingView_lv_IdleIcon, DEFAULT_IDLE_ICON);
				mOverlayAlpha = array.getFloat(R.styleable.LoadingView_lv_overlayAlpha, 0.8f);
				mLoadingTextAppearance = array.getResourceId(R.styleable.LoadingView_lv_LoadingTextAppearance, 0);
				mIdleTextAppearance = array.getResourceId(R.styleable.LoadingView_lv_IdleTextAppearance, 0);
				mButtonStyleResId = array.getResourceId(R.styleable.LoadingView_loadingViewButtonStyle, 0);
				mProgressStyleResId = array.getResourceId(R.styleable.LoadingView_loadingViewProgressStyle, 0);
				
			}catch(Exception e){
				// A failure is only printed. The style is still returned and used with whatever
				// fields were set before the error.
				e.printStackTrace();
			}finally{
				array.recycle();
			}
		}
	}
	
	/**
	 * Callbacks for show, hide and back key events
	 *
	 */
	public static interface LoadingViewListener{
		/**
		 * Called from show() after the view becomes visible.
		 */
		public void onLoadingViewShow(LoadingView lv);
		/**
		 * Called from hide() after the view is set to GONE.
		 */
		public void onLoadingViewHide(LoadingView lv);
		/**
		 * Here you should call lv.hide() if return true because the Back Key is overridden.
		 * @param lv
		 * @return False to execute the default behavior
		 */
		public boolean onBackKeyPressed(LoadingView lv);
	}
	
	/**
	 * Handler for the idle button, registered through setIdleStateListener.
	 */
	public static abstract class IdleStateListener{
		public void OnIdleButtonClick(LoadingView lv){
			// By default a click switches back to the loading state. A subclass that overrides
			// this should start its retry, and can call super to show the spinner.
			lv.setLoading(true);
		}
	}
	
	/**
	 * Current style. When mStyles exists, this is the same object as one of its entries, so a
	 * setter's change is kept when the view later switches back to that style.
	 */
	private LoadingViewStyle mStyleMain;
	/**
	 * Null unless the lv_styles attribute names an array. Index 0 is always the layout style.
	 */
	private ArrayList<LoadingViewStyle> mStyles;
	private int mStylesArrayResId;
	/**
	 * Null means no callbacks. onKeyPreIme then hides the view on back by itself.
	 */
	private LoadingViewListener mLoadingViewListener;
	private ProgressBar mProgressBar;
	private RelativeLayout mLoadingWrapper;
	private LinearLayout mIdleWrapper;
	private TextView mLoadingText;
	private TextView mIdleText;
	private Button mIdleButton;
	private ImageView mIdleIcon;
	
	/**
	 * With null attrs, values come only from the theme's loadingViewStyle and the field defaults.
	 */
	public LoadingView(Context context) {
        this(context, null);
    }
	
	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // The order matters. setAttrs writes into mStyleMain, so it must exist first. setupView
	    // touches the child views, so initView must run before it.
	    mStyleMain = new LoadingViewStyle();
	    // Uses the theme attribute loadingViewStyle as the default style, so a theme can style
	    // every instance at once.
	    setAttrs(context,attrs,R.attr.loadingViewStyle);
	    initView();
	    setupView();
	}

	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mStyleMain = new LoadingViewStyle();
	    // Here the caller's defStyle is passed as the default style attribute in place of
	    // loadingViewStyle.
	    setAttrs(context,attrs,defStyle);
	    initView();
	    setupView();
	}

	/**
	 * Builds the fixed child tree. The root holds two wrappers, and setLoading keeps exactly one
	 * of them visible.
	 */
	protected void initView(){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// A clickable root absorbs touches, so taps do not reach the views under the overlay.
		setClickable(true);
		// Focus is needed for the back key to reach onKeyPreIme.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		mLoadingWrapper = new RelativeLayout(getContext());
		mLoadingWrapper.setGravity(Gravity.CENTER);
		
		mIdleWrapper = new LinearLayout(getContext());
		mIdleWrapper.setGravity(Gravity.CENTER);
		mIdleWrapper.setOrientation(LinearLayout.VERTICAL);
		
		// These two calls go through the addView overload below, which accepts only these two
		// wrappers.
		addView(mLoadingWrapper);
		addView(mIdleWrapper);
		
		// Loading Text
		mLoadingText = new TextView(getContext());
		// The padding is in raw pixels, not dp.
		mLoadingText.setPadding(12, 12, 12, 12);
		mLoadingText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		
		// ProgressBar
		mProgressBar = new ProgressBar(getContext());
		// The id must exist before the RIGHT_OF rule below uses it to place the loading text
		// beside the spinner. RelativeLayout rules can only refer to views that have an id.
		mProgressBar.setId(generateId());
		mLoadingWrapper.addView(mProgressBar);
		
		RelativeLayout.LayoutParams lpLoading = 
				new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		lpLoading.addRule(RelativeLayout.RIGHT_OF, mProgressBar.getId());
		// CENTER_IN_PARENT together with RIGHT_OF keeps the text beside the spinner while the pair
		// stays centered in the wrapper.
		lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingWrapper.addView(mLoadingText,lpLoading);
		
		// Idle Text
		mIdleText = new TextView(getContext());
		mIdleText.setPadding(12, 12, 12, 12);
		mIdleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		mIdleText.setId(generateId());
		mIdleText.setGravity(Gravity.CENTER);

		// Idle ImageView
		mIdleIcon = new ImageView(getContext());
		mIdleIcon.setAdjustViewBounds(true);
		mIdleIcon.setId(generateId());
		
		// Idle Button
		mIdleButton = new Button(getContext());
		mIdleButton.setId(generateId());

		// The idle wrapper stacks icon, text and button from top to bottom in this order.
		// setIdleIconMarginBottom relies on the icon having LinearLayout params, which it gets
		// here.
		mIdleWrapper.addView(mIdleIcon,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mIdleWrapper.addView(mIdleText,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mIdleWrapper.addView(mIdleButton,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

	}
	
	/**
	 * Fills mStyleMain from the layout attributes, the default style and the theme. It also builds
	 * mStyles when lv_styles is set. Any exception is printed, and the fields set so far are kept.
	 */
	protected void setAttrs(Context context,AttributeSet attrs, int defStyle){
		
		TypedArray array = 
				context.obtainStyledAttributes( attrs, R.styleable.LoadingView, defStyle, 0 );
		try {
			mStyleMain.mBackgroundResId = array.getResourceId(R.styleable.LoadingView_lv_background, -1);
			// The color is read only when the background is not a resource, such as a drawable.
			mStyleMain.mBackgroundColor = mStyleMain.mBackgroundResId != -1 ? -1 : array.getColor(R.styleable.LoadingView_lv_background, -1);
			mStyleMain.mLoading =  array.getBoolean(R.styleable.LoadingView_lv_isLoading, true);
			mStyleMain.mOverlayMode = array.getBoolean(R.styleable.LoadingView_lv_overlayMode, false);
			mStyleMain.mShowLoadingtext = array.getBoolean(R.styleable.LoadingView_lv_showLoadingText, true);
			mStyleMain.mShowIdleText = array.getBoolean(R.styleable.LoadingView_lv_showIdleText, false);
			mStyleMain.mShowIdleIcon = array.getBoolean(R.styleable.LoadingView_lv_showIdleIcon, true);
			mStyleMain.mShowIdleButton = array.getBoolean(R.styleable.LoadingView_lv_showIdleButton, true);
			mStyleMain.mTextLoading = array.getString(R.styleable.LoadingView_lv_loadingText) == null? DEFAULT_LOADING_TEXT : array.getString(R.styleable.LoadingView_lv_loadingText);
			mStyleMain.mTextIdle = array.getString(R.styleable.LoadingView_lv_IdleText) == null? DEFAULT_IDLE_TEXT : array.getString(R.styleable.LoadingView_lv_IdleText);
			mStyleMain.mTextIdleButton = array.getString(R.styleable.LoadingView_lv_IdleButtonText) == null? DEFAULT_IDLE_BUTTON_TEXT : array.getString(R.styleable.LoadingView_lv_IdleButtonText);
			// Reads a whole pixel count. -1 remains the marker that setupView checks for an unset
			// size.
			mStyleMain.mLoadingTextSize = array.getDimensionPixelSize(R.styleable.LoadingView_lv_loadingTextSize, -1);
			mStyleMain.mIdleTextSize = array.getDimensionPixelSize(R.styleable.LoadingView_lv_IdleTextSize, -1);
			mStyleMain.mLoadingTextColor = array.getColor(R.styleable.LoadingView_lv_loadingTextColor, DEFAULT_TEXT_COLOR);
			mStyleMain.mIdleTextColor = array.getColor(R.styleable.LoadingView_lv_IdleTextColor, mStyleMain.mLoadingTextColor);
			mStyleMain.mIdleIconMarginBottom = array.getDimension(R.styleable.LoadingView_lv_IdleIcon_marginBottom, 0.0f);
			mStyleMain.mIdleIconResId = array.getResourceId(R.styleable.LoadingView_lv_IdleIcon, DEFAULT_IDLE_ICON);
			mStyleMain.mOverlayAlpha = array.getFloat(R.styleable.LoadingView_lv_overlayAlpha, 0.8f);
			mStyleMain.mLoadingTextAppearance = array.getResourceId(R.styleable.LoadingView_lv_LoadingTextAppearance, 0);
			mStyleMain.mIdleTextAppearance = array.getResourceId(R.styleable.LoadingView_lv_IdleTextAppearance, 0);
			mStyleMain.mButtonStyleResId = array.getResourceId(R.styleable.LoadingView_loadingViewButtonStyle, 0);
			mStyleMain.mProgressStyleResId = array.getResourceId(R.styleable.LoadingView_loadingViewProgressStyle, 0);
			// An array resource whose items are style resource ids. Each of those styles is read
			// through the LoadingViewStyle(Context, int) constructor.
			mStylesArrayResId = array.getResourceId(R.styleable.LoadingView_lv_styles, 0);
			// Check the alternate styles
			
			if(mStylesArrayResId > 0){
			TypedArray styles = getResources().obtainTypedArray(mStylesArrayResId);
				if(styles != null){
				mStyles = new ArrayList<LoadingViewStyle>();
					// Add the actual style
					mStyles.add(mStyleMain);  
					// Add the other styles
					for(int i = 0; i < styles.length();i++){
						int styleResId = styles.getResourceId(i, 0);
						// Items that are not resource references give 0 and are skipped, so
						// mStyles may hold fewer styles than the array has items.
						if(styleResId > 0){
							LoadingViewStyle style = new LoadingViewStyle(getContext(),styleResId);
							mStyles.add(style);
						}
					}
					styles.recycle();
				}
			}
			        					
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			array.recycle();
		}
		
	}
	
	@SuppressLint("NewApi")
	protected void setupView(){
		
		// Applies every field of mStyleMain to the children. Because this includes mLoading,
		// switching styles also switches between the loading and idle states.
		setLoading(mStyleMain.mLoading);
		showLoadingText(mStyleMain.mShowLoadingtext);
		showIdleText(mStyleMain.mShowIdleText);
		setLoadingText(mStyleMain.mTextLoading);
		setIdleText(mStyleMain.mTextIdle);
		setIdleButtonText(mStyleMain.mTextIdleButton);
		// The stored float margin is truncated to whole pixels.
		showIdleIcon(mStyleMain.mShowIdleIcon,(int)mStyleMain.mIdleIconMarginBottom);
		showIdleButton(mStyleMain.mShowIdleButton);
		setIdleIconRes(mStyleMain.mIdleIconResId);
		// Set the Default Size
		if(mStyleMain.mLoadingTextSize == -1.0f){
			// setLoadingTextSize stores the pixel equivalent, so from here on the field is no
			// longer -1. A later setupView, for example after switching back to this style, takes
			// the pixel branch.
			setLoadingTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		}else{
			setLoadingTextSize(TypedValue.COMPLEX_UNIT_PX, mStyleMain.mLoadingTextSize);
		}
		// Sizes are kept in pixels. An unset idle size follows the loading size. With loading size
		// 24 and no idle size, both texts get 24; with neither set, both get 18sp.
		if(mStyleMain.mIdleTextSize == -1.0f){
			if(mStyleMain.mLoadingTextSize == -1.0f)
				setIdleTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
			else
				setIdleTextSize(TypedValue.COMPLEX_UNIT_PX, mStyleMain.mLoadingTextSize);
		}else{
			setIdleTextSize(TypedValue.COMPLEX_UNIT_PX, mStyleMain.mIdleTextSize);
		}
		// Text appearances are applied after the sizes, so a size in an appearance overrides them.
		// Colors are applied after, so the color attributes override an appearance's color.
		if(mStyleMain.mLoadingTextAppearance !=  0){
			mLoadingText.setTextAppearance(getContext(),
					mStyleMain.mLoadingTextAppearance);
		}
		if(mStyleMain.mIdleTextAppearance !=  0){
			mIdleText.setTextAppearance(getContext(),
					mStyleMain.mIdleTextAppearance);
		}
		setLoadingTextColor(mStyleMain.mLoadingTextColor);
		setIdleTextColor(mStyleMain.mIdleTextColor);
		// The overlay fields are set before the background. The setBackground overrides below then
		// apply the alpha to the new drawable too.
		setOverlayMode(mStyleMain.mOverlayMode);
		setOverlayAlpha(mStyleMain.mOverlayAlpha);
		// When neither a resource nor a color is set, the current background is left as it is
		// rather than cleared.
		if(mStyleMain.mBackgroundResId > -1)
			setBackgroundResource(mStyleMain.mBackgroundResId);
		else if(mStyleMain.mBackgroundColor != -1)
			setBackgroundColor(mStyleMain.mBackgroundColor);
		
		// Button and spinner styles are applied only when a resource id above 0 is given.
		// Otherwise those widgets keep their platform look.
		if(mStyleMain.mButtonStyleResId > 0){
			setIdleButtonStyle(mStyleMain.mButtonStyleResId);
		}
		
		if(mStyleMain.mProgressStyleResId > 0){
			setProgressBarStyle(mStyleMain.mProgressStyleResId);
		}
		
	}
	/**
     * We prevent children to be added to the view
     *
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
    	// Any child other than the two wrappers makes this overload throw
    	// IllegalArgumentException.
    	if(child != mLoadingWrapper && child !=  mIdleWrapper)
    		throw new IllegalArgumentException();
    	super.addView(child, params);
    }
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is intercepted only while the view is visible and in overlay mode. In all
		// other cases the key goes through the normal handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && isOverlayMode() && isVisible()){
			if(mLoadingViewListener != null){
				// If the listener returns true, it owns the key and the view stays shown until the
				// listener calls hide().
				if(!mLoadingViewListener.onBackKeyPressed(this)){
					 hide();
				}
            }else
            	hide();
			// The key counts as consumed whether or not the view was hidden, so nothing behind the
			// overlay reacts to it.
			flag = true;
		}else
			flag = super.onKeyPreIme(keyCode, event);
		return flag;
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		return super.dispatchKeyEventPreIme(event);
	}
	
	/**
	 * Switch to the style whose resource id matches styleId
	 */
	public void switchStyle(int styleId){
		// mStyles is built only when the styles array attribute was set; without it nothing
		// changes. Index 0 holds the style read from the layout, whose mStyleId is 0, so
		// switchStyle(0) goes back to it. An id with no match changes nothing.
		for(int i = 0; mStyles != null && i < mStyles.size();i++){
				 // The first match wins. Two entries built from the same resource id share that
				 // id, so only the first one can be selected.
				 if(mStyles.get(i).mStyleId == styleId){
					 mStyleMain = mStyles.get(i);
					 setupView();
					 break;
				 }
		}	
	}
	/**
	 * Sets the message on the current activated text field
	 * @param message
	 */
	public void setMessage(String message ){
		// Only the visible text view changes, not mStyleMain. A later setupView or switchStyle
		// puts the style's own text back.
		if(mStyleMain.mLoading)
			mLoadingText.setText(message);
		else
			mIdleText.setText(message);
	}
	/**
	 * Sets the message on the current activated text field (R.string)
	 * @param resId
	 */
	public void setMessage(int resId){
		if(mStyleMain.mLoading)
			mLoadingText.setText(resId);
		else
			mIdleText.setText(resId);
	}
	
	/**
	 * Sets the text message for loading state
	 * @param text
	 */
	public void setLoadingText(String text){
		// Saving the text in the style keeps it in place across later setupView calls, unlike
		// setMessage.
		mStyleMain.mTextLoading = text;
		mLoadingText.setText(text);
	}
	
	/**
	 * Get the loading text
	 * @return
	 */
	public String getLoadingText(){
		return mStyleMain.mTextLoading;
	}
	
	/**
	 * Sets the text message for idle state
	 * @param text
	 */
	public void setIdleText(String text){
		mStyleMain.mTextIdle = text;
		mIdleText.setText(text);
	}
	
	/**
	 * Get the idle text
	 * @return
	 */
	public String getIdleText(){
		return mStyleMain.mTextIdle;
	}

	/**
	 * Sets the text message for idle button
	 * @param text
	 */
	public void setIdleButtonText(String text){
		mStyleMain.mTextIdleButton = text;
		mIdleButton.setText(text);
	}
	
	/**
	 * Get the idle button text
	 * @return
	 */
	public String getIdleButtonText(){
		return mStyleMain.mTextIdleButton;
	}
	
	public void setLoadingTextColor(int textColor){
		mStyleMain.mLoadingTextColor = textColor;
		mLoadingText.setTextColor(textColor);
	}
	
	public void setIdleTextColor(int textColor){
		mStyleMain.mIdleTextColor = textColor;
		mIdleText.setTextColor(textColor);
	}
	
	public void setLoadingTextSize(int unit,float textSize){
		// Stored in pixels whatever unit is given. For example, 18 sp on a display with a scaled
		// density of 2 is stored as 36, and setupView reapplies it as 36 px.
		mStyleMain.mLoadingTextSize = TypedValue.applyDimension(unit, textSize, getResources().getDisplayMetrics());
		mLoadingText.setTextSize(unit,textSize);
	}
	
	public void setIdleTextSize(int unit,float textSize){
		mStyleMain.mIdleTextSize = TypedValue.applyDimension(unit, textSize, getResources().getDisplayMetrics());
		mIdleText.setTextSize(unit, textSize);
	}
	
	public void setLoadingTextSize(float textSize){
		// TextView.setTextSize(float) is in sp, which matches the SP conversion used for the
		// stored value.
		mStyleMain.mLoadingTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
		mLoadingText.setTextSize(textSize);
	}
	
	public void setIdleTextSize(float textSize){
		mStyleMain.mIdleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
		mIdleText.setTextSize(textSize);
	}
	
	public void showLoadingText(boolean show){
		// Only the view's visibility changes. mShowLoadingtext is left alone, so setupView
		// restores the style's choice.
		if(!show)
			mLoadingText.setVisibility(View.GONE);
		else
			mLoadingText.setVisibility(View.VISIBLE);
	}
	
	public void showIdleText(boolean show){
		if(!show)
			mIdleText.setVisibility(View.GONE);
		else
			mIdleText.setVisibility(View.VISIBLE);
	}
	
	public void setIdleIconRes(int resId){
		// mIdleIconResId is not updated here, so a later setupView shows the style's icon again.
		mIdleIcon.setImageResource(resId);
	}
	public void setIdleIconRes(int resId,int marginBottom){
		mIdleIcon.setImageResource(resId);
		mStyleMain.mIdleIconMarginBottom = marginBottom;
		// The cast holds because initView added the icon to the vertical LinearLayout with
		// LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIdleIcon.getLayoutParams();
		lp.setMargins(0, 0, 0, marginBottom);
	}
	
	public void setIdleIconMarginBottom(int marginBottom){
		mStyleMain.mIdleIconMarginBottom = marginBottom;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIdleIcon.getLayoutParams();
		lp.setMargins(0, 0, 0, marginBottom);
	}
	
	public void showIdleIcon(boolean show){
		if(!show)
			mIdleIcon.setVisibility(View.GONE);
		else
			mIdleIcon.setVisibility(View.VISIBLE);
	}
	
	public void showIdleIcon(boolean show,int marginBottom){
		if(!show)
			mIdleIcon.setVisibility(View.GONE);
		else
			mIdleIcon.setVisibility(View.VISIBLE);
		// The margin is stored so setupView reapplies it. The visibility itself is not stored.
		mStyleMain.mIdleIconMarginBottom = marginBottom;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIdleIcon.getLayoutParams();
		lp.setMargins(0, 0, 0, marginBottom);
	}
	
	public void showIdleButton(boolean show){
		if(!show)
			mIdleButton.setVisibility(View.GONE);
		else
			mIdleButton.setVisibility(View.VISIBLE);
	}	
	/**
	 * Register an Retry Button Click Callback
	 * @param l
	 */
	public void setIdleStateListener(final IdleStateListener l){
		// Passing null leaves any existing click handler in place.
		if(l != null){
			mIdleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					l.OnIdleButtonClick(LoadingView.this);
				}
			});
		}
	}
	
	/**
	 * Passing null removes the listener. The back key then always hides the view in overlay mode.
	 */
	public void setLoadingViewListener(LoadingViewListener l){
		mLoadingViewListener = l;
	}
	
	/**
	 * You can set an style for your retry button
	 * @param style
	 */
	@SuppressLint("NewApi")
	protected void setIdleButtonStyle(int style){
		
		// The attribute ids are in ascending order, as obtainStyledAttributes requires.
		TypedArray array = getContext().obtainStyledAttributes(style, new int[]{
				android.R.attr.textAppearance,			//0
				android.R.attr.textSize,				//1
				android.R.attr.textColor ,				//2
				android.R.attr.gravity,					//3
				android.R.attr.background,				//4
				android.R.attr.maxWidth,				//5
				android.R.attr.maxHeight,				//6
				android.R.attr.minWidth,				//7
				android.R.attr.minHeight,				//8
				android.R.attr.text						//9
		});
		
		// getIndexCount counts only the attributes the style actually defines. getIndex returns
		// each one's position in the array above, which is what the case labels match.
		int size = array.getIndexCount();
		for(int i = 0; i < size;i++){
			int attr = array.getIndex(i);
			switch(attr){
				case 4:
					int backgroundResId = array.getResourceId(attr, -1);
					// The color is read only when the attribute is not a resource. Either way, -1
					// means skip.
					int backgroundColor = backgroundResId != -1?-1:array.getColor(attr, -1);
					
					if(backgroundResId != -1)
						mIdleButton.setBackgroundResource(backgroundResId);
					else if(backgroundColor != -1)
						mIdleButton.setBackgroundColor(backgroundColor);
	    			break;
				case 7:
	    			float minWidth = array.getDimension(attr, -1);
	    			if(minWidth != -1)
	    				mIdleButton.setMinWidth((int)minWidth);
	    			break;
				case 8:
	    			float minHeight = array.getDimension(attr, -1);
	    			if(minHeight != -1)
	    				mIdleButton.setMinHeight((int)minHeight);
	    			break;
				case 5:
	    			float maxWidth = array.getDimension(attr, -1);
	    			if(maxWidth != -1)
	    				mIdleButton.setMaxWidth((int)maxWidth);
	    			break;
				case 6:
	    			float maxHeight = array.getDimension(attr, -1);
	    			if(maxHeight != -1)
	    				mIdleButton.setMaxHeight((int)maxHeight);
	    			break;
				case 3:
					// A gravity attribute that is present always sets the button's gravity. CENTER
					// is used only if the value cannot be read.
					int gravity = array.getInt(attr, Gravity.CENTER);
					mIdleButton.setGravity(gravity);
	    			break;
				case 9:
					String text = array.getString(attr);
					if(text != null)
						mIdleButton.setText(text);
					break;
				case 0:
					int textAppearance = array.getResourceId(attr, -1);
					if(textAppearance != -1)
						mIdleButton.setTextAppearance(getContext(), textAppearance);
	    			break;
				case 2:
					int textColorResId = array.getResourceId(attr, -1);
					// A resource-backed text color is resolved through getResources().getColor. An
					// inline color is used as is.
					int textColor = textColorResId != -1?-1:array.getColor(attr, -1);		
					if(textColorResId != -1)
						mIdleButton.setTextColor(getResources().getColor(textColorResId));
					else if(textColor != -1)
						mIdleButton.setTextColor(textColor);
	    			break;
				case 1:
					// getDimension already returns pixels, hence the PX unit.
					float textSize = array.getDimension(attr, -1);
					if(textSize != -1)
						mIdleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    			break;
			}
		}	
		        					
		array.recycle();
	}
	
	@SuppressLint("NewApi")
	protected void setProgressBarStyle(int style){
		// The attribute ids are in ascending order, as obtainStyledAttributes requires.
		TypedArray array = getContext().obtainStyledAttributes(style, new int[]{
				android.R.attr.background,					//0
        		android.R.attr.maxWidth,					//1
				android.R.attr.maxHeight,					//2
				android.R.attr.indeterminateOnly,			//3
				android.R.attr.indeterminateDrawable,		//4
				android.R.attr.indeterminateDuration,		//5
				android.R.attr.indeterminateBehavior,		//6
    			android.R.attr.minWidth,					//7
    			android.R.attr.minHeight					//8
		});

		// Values are read by their fixed position in the attribute array. Attributes the style
		// does not define take the defaults given here.
		int backgroundResId = array.getResourceId(0, -1);
		int backgroundColor = backgroundResId != -1?-1:array.getColor(0, -1);
		
		// A style without minWidth or minHeight resets the spinner's minimum size to 0, not to its
		// previous value.
		float minWidth = array.getDimension(7, 0.0f);
		
		float minHeight = array.getDimension(8, 0.0f);
		
		// The spinner is made indeterminate unless the style sets indeterminateOnly to false.
		boolean indeterminateOnly = array.getBoolean(3, true);
		
		Drawable indeterminateDrawable = array.getDrawable(4);
		
		if(backgroundResId > -1)
			mProgressBar.setBackgroundResource(backgroundResId);
		else if(backgroundColor != -1)
			mProgressBar.setBackgroundColor(backgroundColor);
		
		mProgressBar.setMinimumWidth((int)minWidth);
		mProgressBar.setMinimumHeight((int)minHeight);
		mProgressBar.setIndeterminate(indeterminateOnly);
		if(indeterminateDrawable != null)
			mProgressBar.setIndeterminateDrawable(indeterminateDrawable);
		array.recycle();
	}
	
	public boolean isLoading(){
		return mStyleMain.mLoading;
	}
	
	/**
	 * Exactly one wrapper is visible after this call. The flag is stored in the current style.
	 */
	public void setLoading(boolean isLoading){
		mStyleMain.mLoading = isLoading;
		if(isLoading){
			mIdleWrapper.setVisibility(View.GONE);
			mLoadingWrapper.setVisibility(View.VISIBLE);
			// Taking focus again when loading lets the back key reach onKeyPreIme.
			requestFocus();
		}else{
			mIdleWrapper.setVisibility(View.VISIBLE);
			mLoadingWrapper.setVisibility(View.GONE);
		}
	}
	/**
	 * Switches the style and then sets the loading state
	 * @param isLoading
	 * @param styleId
	 */
	public void setLoading(boolean isLoading,int styleId){
		// The style is switched first because switchStyle reapplies that style's own mLoading. The
		// explicit state must then overwrite it.
		switchStyle(styleId);
		setLoading(isLoading);
	}
	
	public void hide(){
		// The listener is notified after the visibility change, so isVisible() already returns
		// false inside the callback.
		setVisibility(View.GONE);
		if(mLoadingViewListener != null)
			mLoadingViewListener.onLoadingViewHide(this);
	}
	
	public void show(){
		// Focus is requested so the back key works while the overlay is shown.
		setVisibility(View.VISIBLE);
		requestFocus();
		if(mLoadingViewListener != null)
			mLoadingViewListener.onLoadingViewShow(this);
	}
	
	@Deprecated
	public Button getIdleButton(){
		return mIdleButton;
	}
	
	/**
	 * Only VISIBLE counts. INVISIBLE and GONE both return false.
	 */
	public boolean isVisible(){
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Sets the alpha on the current background drawable. A view without a background is left
	 * alone.
	 */
	private void setBackgroundOverlay(){
		Drawable background = getBackground();
		if(background != null){
			if(mStyleMain.mOverlayMode){
				background.setAlpha((int)(255 * mStyleMain.mOverlayAlpha));
			}else
				background.setAlpha(255);
		}	
	}
	
	
	/**
	 * Only the background becomes translucent. The children keep full opacity.
	 */
	public void setOverlayMode(boolean overlay){
		mStyleMain.mOverlayMode = overlay;
		setBackgroundOverlay();
	}
	
	public boolean isOverlayMode(){
		return mStyleMain.mOverlayMode;
	}
	
	/**
	 * The value is used as given, as a fraction of 255. The example is under mOverlayAlpha.
	 */
	public void setOverlayAlpha(float alpha){
		mStyleMain.mOverlayAlpha = alpha;
		setBackgroundOverlay();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// Every way of setting the background reapplies the overlay alpha to the new drawable.
		super.setBackgroundColor(color);
		setBackgroundOverlay();
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		setBackgroundOverlay();
	}

    /**
     * @deprecated method is overloaded by background drawable 
     */
    @SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		setBackgroundOverlay();
	}
    

	
	 /**
	  * Hands out the next id from a lock-free counter. When another thread changes the counter
	  * between get and compareAndSet, the loop simply retries. At 0x00FFFFFF the current value is
	  * returned and the counter restarts at 1.
	  */
	 public static int generateId() {
		    for (;;) {
		      final int result = sNextGeneratedId.get();
		      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
		      int newValue = result + 1;
		      // 0 is skipped because it is not a usable view id.
		      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
		      if (sNextGeneratedId.compareAndSet(result, newValue)) {
		        return result;
		      }
		    }
	 }
	 
	 /**
	  * Attach LoadingView to an Activity keeping its parent structure
	  * @param activity
	  * @param actionbarOverlay
	  * @return
	  */
	 public static LoadingView attachToActivity(Activity activity,boolean actionbarOverlay){
		 // Finds the view that holds the activity's content and places a new LoadingView over it.
		 // How it is placed depends on whether the content or its parent can stack children.
		 View content = null;
		 // Try to work around ActionBar Compat layouts
		 if(actionbarOverlay){
			 // In actionbarOverlay mode the first child of the decor view is used, when it is a
			 // ViewGroup.
			 content = activity.getWindow().getDecorView();
			 if(content instanceof ViewGroup)
				 content = retrieveContent((ViewGroup)content);
			 // If this does not apply we fall back to the content view
			 if(content == null)
				 content = activity.getWindow().getDecorView().findViewById(android.R.id.content);

		 }else{
			 // Otherwise the search starts from the platform content frame. A compat action bar
			 // layout inside it is replaced by its middle content container when one is found.
			 content =  activity.getWindow().getDecorView().findViewById(android.R.id.content); 
			 if(content instanceof ViewGroup)
				 content = retrieveActionBarCompatContent((ViewGroup)content);
			 if(content == null)
				 content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		 }
		 // Both branches fall back to android.R.id.content, so this throws only when that lookup
		 // also finds nothing.
		 if(content == null)
			 throw new NullPointerException("Null Content found");
		 
		 ViewGroup.LayoutParams contentParams = content.getLayoutParams();
		 Context context = content.getContext();
		 ViewGroup parent = (ViewGroup)content.getParent();
		 
		 LoadingView loadingView = new LoadingView(context);

		 // A RelativeLayout or FrameLayout stacks its children. A LoadingView added last with
		 // MATCH_PARENT size is drawn on top of the existing content.
		 if(content instanceof RelativeLayout || content instanceof FrameLayout){
			 ViewGroup.LayoutParams lp;
			 if(content instanceof RelativeLayout)
				 lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			 else
				 lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			 ((ViewGroup)content).addView(loadingView,lp);
		 }else if(parent instanceof RelativeLayout || parent instanceof FrameLayout)
			 parent.addView(loadingView, new LinearLayout.LayoutParams(contentParams));
		 else{
			 // Any other container gets a RelativeLayout wrapper. The content is moved into it,
			 // the LoadingView is added after it so it lies on top, and the wrapper takes the
			 // content's old layout params.
			 parent.removeView(content);
			 RelativeLayout parentLayout = new RelativeLayout(context);
		     parentLayout.addView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		   	 parentLayout.addView(loadingView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			 parent.addView(parentLayout,contentParams);
		 }
		 return loadingView;
	 }
	 
	 /**
	  * Attach LoadingView to an Activity keeping its parent structure
	  * @param activity
	  * @return
	  */
	 public static LoadingView attachToActivity(Activity activity){
		 // Same as attachToActivity(activity, false).
		 return attachToActivity(activity, false);
	 }
	 
	 /**
	  * Attach LoadingView to an View keeping its parent structure.
	  * @param view
	  * @return
	  */
	 public static LoadingView attachToView(View view){
		 // Precondition: the view must have a parent; use attachToLoneView otherwise. The wrapper
		 // takes the view's place at the same index with its original layout params. Content and
		 // LoadingView get the same size, so the overlay covers the content exactly: a wrapped
		 // height is measured, a match parent height is kept.
		 final View content = view;
		 final Context context = content.getContext();
		 final ViewGroup.LayoutParams contentParams = content.getLayoutParams();
		 final ViewGroup parent = (ViewGroup)content.getParent();
		 final int index = parent.indexOfChild(content);
		 int targetHeight = contentParams.height;
		 // A WRAP_CONTENT height is measured without limits so both children get a fixed height.
		 // For example, if the content measures 120 px tall, the content and the LoadingView are
		 // both given height 120.
		 if((contentParams.height == LayoutParams.WRAP_CONTENT)
				 &&
		    (contentParams.width == LayoutParams.MATCH_PARENT || contentParams.width == LayoutParams.WRAP_CONTENT
				 )){
				 content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); 
				 targetHeight = content.getMeasuredHeight();
		 }else if(
				 	(contentParams instanceof LinearLayout.LayoutParams) &&
				 	((LinearLayout.LayoutParams)contentParams).weight > 0.0f
				 ){
				 // A weighted child in a LinearLayout may be sized by its weight rather than its
				 // height, so both children fill the wrapper instead.
				 targetHeight = LayoutParams.MATCH_PARENT;
		 }
		 
		 parent.removeView(content);
		 RelativeLayout parentLayout = new RelativeLayout(context);
		 LoadingView loadingView = new LoadingView(context);
		 parentLayout.addView(content, new RelativeLayout.LayoutParams(contentParams.width,targetHeight));
		 parentLayout.addView(loadingView, new RelativeLayout.LayoutParams(contentParams.width,targetHeight));
		 // Reinserting at the saved index keeps the content's position among its siblings.
		 parent.addView(parentLayout,index,contentParams);
		 return loadingView;
	 }
	 
	 /**
	  * Attach to a view that has not parent
	  * @param view
	  * @return
	  */
	 public static RelativeLayout attachToLoneView(View view){
		 	
		 // Returns the wrapper, not the LoadingView. The LoadingView is the wrapper's second
		 // child, added after the content so it is drawn on top.
		 final View content = view;
		 final Context context = content.getContext();
		 final ViewGroup.LayoutParams contentParams = content.getLayoutParams();
		 final ViewGroup parent = (ViewGroup)content.getParent();
		 // When the view has no parent, the wrapper is returned unattached and the caller must add
		 // it to a hierarchy.
		 if(parent != null)
			 parent.removeView(content);
		
		 RelativeLayout parentLayout = new RelativeLayout(context);
		 LoadingView loadingView = new LoadingView(context);
		 parentLayout.addView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		 parentLayout.addView(loadingView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		 if(parent != null)
		 	parent.addView(parentLayout,contentParams);
		
		 return parentLayout;
	 }
	 
	 /**
	  * Recognizes a LinearLayout of exactly three children: a compat action bar container, a
	  * FrameLayout, and another compat action bar container. It returns the middle FrameLayout.
	  * Any other shape returns null so the caller falls back to the content frame.
	  */
	 private static View retrieveActionBarCompatContent(ViewGroup content){
		 View container = null;
		 View child = content.getChildAt(0);
		 if(child != null){
			 if(child instanceof LinearLayout){
				 if(((LinearLayout)child).getChildCount() == 3){
					try {
						// The class is looked up by name. If it is not on the classpath, the
						// exception is printed and null is returned.
						Class<?> clazz = Class.forName("android.support.v7.internal.widget.ActionBarContainer");
						LinearLayout layout = (LinearLayout)child;
						if(layout.getChildAt(0).getClass() == clazz && 
								layout.getChildAt(1) instanceof FrameLayout &&
								layout.getChildAt(2).getClass() == clazz
								)
							container = layout.getChildAt(1);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				 }
			 }
		 }
		 return container;
	 }
	 
	 /**
	  * Retrieve the parent view that actually holds the content
	  * @param content
	  * @return
	  */
	 private static View retrieveContent(ViewGroup content){
		 // Returns the first child when it is a ViewGroup, and null otherwise, including when
		 // there are no children.
		 View container = null;
		 View child = content.getChildAt(0);
		 if(child != null){
			 if(child instanceof ViewGroup){
				 container = child;
			 }
		 }
		 return container;
	 }
	 
	

}
