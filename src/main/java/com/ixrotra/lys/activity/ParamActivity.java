/*
 * Settings screen with a slide-out navigation menu. onCreate sets up the SlidingLayer menu and
 * logs a view event; the two toggle handlers call updateList, which shows a spinner and sends a
 * channel update for the saved registration id, and ProcessUpdateChannel hides the spinner when
 * the reply arrives. The go methods close the menu and start another screen with a fade, and
 * logout clears the saved session before returning to MainActivity. getRegistrationId reads a
 * stored push registration id and rejects it when it was saved under a different app version code.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.Save;
import com.ixrotra.lys.tool.SpecialButton;
import com.slidinglayer.SlidingLayer;

import java.util.concurrent.Callable;

public class ParamActivity extends Activity {

    /**
     * Log tag and SharedPreferences keys used by getRegistrationId.
     */
    static final String TAG = "LYSPush";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    /**
     * Side menu found in initMenu; openLayer, closeLayer, the go methods and onKeyDown all use it,
     * so initMenu must have run in onCreate.
     */
    private SlidingLayer mSlidingLayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param);
		
		// Runs right after setContentView because it looks up the layer in that layout.
		initMenu();
		
		CUserStatManager.sharedInstance().logEvent("VIEW_PARAM");
		
		final ToggleButton tg1 = (ToggleButton)findViewById(R.id.toggleButton6);
	
		// The push toggle starts unchecked on every creation, without reading any saved state.
		tg1.setChecked(false);
		
	}

	public void toggleButton5(View v)
    {
    
    	updateList();
    	
    }
    
    public void toggleButton6(View v)
    {
    
    	updateList();
    	
    }
	
    public void updateList()
    {
    	ProgressBar pb = ((ProgressBar)findViewById(R.id.spinner));
		// The spinner stays visible until ProcessUpdateChannel hides it.
		pb.setVisibility(View.VISIBLE);
		
    	int[] tab;
    	
    	ToggleButton tb1 = ((ToggleButton)findViewById(R.id.toggleButton5));
    
    	// Only toggleButton5 chooses the channel: checked sends {1}, unchecked sends {2};
    	// toggleButton6's state is not read here.
    	if(tb1.isChecked())
    		tab = new int[]{1};
    	else
    		tab = new int[]{2};
    	
    	System.out.println("REG ID = " + Save.getInstance().getRegID());
    	
		// Sends the app name lys, the registration id kept in Save and the chosen channel array.
		RequestNetwork request = RequestManager.getInstance().UpdateChannel("lys", Save.getInstance().getRegID(), tab);
		
        request.successCall = new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				((ParamActivity)request.target).ProcessUpdateChannel(request.getResult());
				return null;
			}

		};
		// target is set before send so the callback can cast it back to this activity.
		request.target = this;
		request.send();	
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // The preferences file is named after MainActivity's simple class name and opened private
        // to the app.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A registration ID stored by another app version is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
	
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal and rethrown unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

	protected void ProcessUpdateChannel(String result) {
		System.out.println(result);
		ProgressBar pb = ((ProgressBar)findViewById(R.id.spinner));
		// Hides the spinner shown by updateList; the result itself is only printed.
		pb.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		// Marks the settings entry in the menu as pressed and unclickable, since this screen is
		// already shown.
		SpecialButton sb = ((SpecialButton)findViewById(R.id.buttonParam));
		sb.setClickable(false);
		sb.setPressed(true);
		super.onResume();
	}
	
	public void logout(View view){
		// Token, password, Facebook ID and the connected flag are cleared and saved before
		// MainActivity starts; the login is kept. With no password saved, MainActivity tries no login.
		Save.getInstance().setToken("");
		Save.getInstance().setConnected(false);
		Save.getInstance().setPassword(null);
		Save.getInstance().setFacebookID("");
		Save.getInstance().save();
		
		Intent i = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goHome(View view){
		// Each navigation method closes the menu first, passing null because closeLayer does not
		// use its view.
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goProfil(View view){
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),UserActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goSearchShop(View view){
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),SearchShopActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goBP(View view){
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),HomeBPActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goFavoris(View view){
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),FavorisActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goCar(View view){
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),CarActivity.class);
		// goCar is the only navigation method that adds an extra: notANotification with an empty
		// value.
		i.putExtra("notANotification", "");
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goParam(View view){
		closeLayer(null);
		// Starts a fresh instance of this same screen.
		Intent i = new Intent(getApplicationContext(),ParamActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void initMenu(){
		 mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		 RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		 // Anchors the menu to the left edge; shadow and offset width come from dimension and
		 // drawable resources.
		 rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 mSlidingLayer.setLayoutParams(rlp);
		 mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
		 mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
		 mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.offset_width));
	        
	}
	
    public void openLayer(View v) {
        // Checks the state first so a call on an open menu does nothing; closeLayer does the same
        // for a closed one.
        if (!mSlidingLayer.isOpened()) {
            mSlidingLayer.openLayer(true);
        }
    }
    
    public void closeLayer(View v) {
        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		  switch(keyCode)
		    {
		        case KeyEvent.KEYCODE_BACK:
		        	// Back closes the side menu first when it is open
		        	if(mSlidingLayer.isOpened()){
		        		consumed = true;
		                mSlidingLayer.closeLayer(true);
		                return consumed;
		        	}
		       
		        // Also reached by falling through from the back key when the menu is closed, so
		        // back then gets the default handling.
		        default: consumed = super.onKeyDown(keyCode, event);
		    }
		    return consumed;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same fade as the navigation methods.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
