/*
 * Screen for saving and finding a parked car and for setting a parking-meter expiry reminder, plus
 * the shared slide-out navigation menu. The saved car position lives both in the public fields and
 * in a private preferences file: onCreate reads it, goRepere starts a GPS request whose first fix
 * goes to updateCoordonates, which stores the new position, and goFindMyCar passes the fields on
 * to the map screen. reminder works out a delay from a picked time and posts applyNotif on a
 * Handler. initMenu must run after setContentView and before any menu, navigation or Back-key
 * handling, because all of them use mSlidingLayer.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.SpecialButton;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    carLon=settings.getString("carLon", "");
	    carLat=settings.getString("carLat", "");
	    carCoordonateDefine=settings.getBoolean("carCoordonateDefine", false);

		setContentView(R.layout.activity_car);
		initMenu();
		
		// The extras decide whether this is an in-app visit or an opening from the reminder: goCar
		// always adds "notANotification", while the notification intent built in applyNotif
		// carries no extras, so only the latter shows the expiry banner.
		Bundle extras = getIntent().getExtras();
		if(extras==null || !extras.containsKey("notANotification"))
			Crouton.makeText(this, "Votre parcmètre va bientôt expirer !",Style.INFO,R.id.croutonView).show();
		CUserStatManager.sharedInstance().logEvent("VIEW_CAR");
	}

    /**
     * Bound to a view as an onClick handler. Any listener from an earlier tap is unregistered
     * first, so only one listener is ever active. Asking for updates with 0 ms and 0 m means the
     * first GPS fix is delivered at once, and updateCoordonates then stops the updates after that
     * single fix.
     */
    public void goRepere(View view) 
	{
    	carCoordonateisUpdting=true;
		Crouton.makeText(this,  "Veuillez patienter ...",Style.INFO,R.id.croutonView).show();
		//Let try to used GPS signal
		objgps=(LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationProvider=LocationManager.GPS_PROVIDER;
		if(locationListener!=null)
			objgps.removeUpdates(locationListener);

		locationListener=new LocationListener() {
			
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			public void onProviderEnabled(String provider) {
				
			}
			
			public void onProviderDisabled(String provider) {
			}
			
			public void onLocationChanged(Location location) {
				 updateCoordonates(location);
			}
		};
		objgps.requestLocationUpdates(locationProvider, 0, 0, locationListener);
	}
    /**
     * Set in goRepere before locationListener, so whenever locationListener is non-null this is
     * non-null too; onDestroy relies on that.
     */
    public  LocationManager objgps;
    public LocationListener locationListener;
    public String locationProvider;
    /**
     * Coordinates are kept as strings, read back from preferences with "" as the default when no
     * position has been saved yet.
     */
    public String carLat;
    public String carLon;
    public Boolean carCoordonateDefine=false;
    public Boolean carCoordonateisUpdting=false;
    
    /**
     * Unregisters the listener first so that no later fixes overwrite the stored spot. The three
     * preference writes go into one commit, so the latitude, the longitude and the flag are saved
     * together.
     */
    private void updateCoordonates(Location location)
    {
		objgps.removeUpdates(locationListener);
		carCoordonateDefine=true;
		carCoordonateisUpdting=false;
		carLat=String.valueOf(location.getLatitude());
		carLon=String.valueOf(location.getLongitude());
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("carLat", carLat).putString("carLon", carLon).putBoolean("carCoordonateDefine", true).commit();
		Crouton.makeText(this, "Position de la voiture sauvegardée",Style.CONFIRM,R.id.croutonView).show();
    }
    
    /**
     * Keeps the menu's car button pressed and unclickable while this screen is in front, which
     * marks it as the current screen.
     */
    @Override
	protected void onResume() {
    	//Disable button after return to current activity
    	SpecialButton sb=(SpecialButton)findViewById(R.id.buttonCar);
    	sb.setClickable(false);
    	sb.setPressed(true);
    	super.onResume();
	}
    /**
     * Stops GPS updates if a position request was still pending when the screen goes away.
     */
    @Override
	protected void onDestroy() {
    	if(locationListener!=null)
    		objgps.removeUpdates(locationListener);
    	super.onDestroy();
	}
    /**
     * The time picker starts at the current hour and minute in 24-hour form. The order of the
     * spinner entries matters: the position chosen indexes both the offset switch in the confirm
     * handler and the message switch in applyNotif.
     */
    public void reminder(View view)
    {
    	final Dialog dialog = new Dialog(CarActivity.this,R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rappel_dialog);

		TimePicker tp=(TimePicker) dialog.findViewById(R.id.timePicker1);
		tp.setIs24HourView(true);
		
		Calendar c=Calendar.getInstance();
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner1);
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		list.add("5 minutes");
		list.add("10 minutes");
		list.add("15 minutes");  
		list.add("20 minutes");
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);	
        ImageButton ibClose=(ImageButton)dialog.findViewById(R.id.imageButton1);
        ibClose.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v) 
        	{
             dialog.dismiss();
        	}
        });

        Button b=(Button)dialog.findViewById(R.id.button2);
        b.setOnClickListener(new OnClickListener() 
        {	
			public void onClick(View v) 
			{
				TimePicker tp=(TimePicker) dialog.findViewById(R.id.timePicker1);

				Calendar cal =Calendar.getInstance();
				// Both times are counted in seconds since midnight. Example: at 14:30:20,
				// timePhone = 14*3600 + 30*60 + 20 = 52220.
				int timePhone=(cal.get(Calendar.HOUR_OF_DAY)*60*60)+(cal.get(Calendar.MINUTE)*60)+(cal.get(Calendar.SECOND));
				int timePicker=(tp.getCurrentHour()*60*60)+(tp.getCurrentMinute()*60);
				int nbSeconde=0;
				
				// The picked time is compared with the start of the current minute. Picking 15:00
				// (54000) at 14:30:20 passes, since 54000 >= 52200, and gives 54000 - 52220 = 1780
				// s.
				if(timePicker>=timePhone-cal.get(Calendar.SECOND))
					nbSeconde=timePicker-timePhone;
				else
				{
					// An earlier time of day is taken as tomorrow. Picking 08:00 (28800) at
					// 14:30:20 gives 86400 - 52220 + 28800 = 62980 s.
					nbSeconde=(24*60*60)-timePhone+timePicker;
				}
				
				Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner1);
				
				// Positions 0 to 3 subtract 5, 10, 15 or 20 minutes. With 1780 s and "10 minutes"
				// the delay becomes 1180 s, which is posted as 1,180,000 ms.
				int i=spinner.getSelectedItemPosition();
				//minutes
				switch(i)
				{
				case 0:
					nbSeconde=nbSeconde-300;
					break;
				case 1:
					nbSeconde=nbSeconde-600;
					break;
				case 2:
					nbSeconde=nbSeconde-900;
					break;
				case 3:
					nbSeconde=nbSeconde-1200;
					break;
				}
				// Copied into a final local so that the anonymous Runnable can capture it for
				// applyNotif.
				final int type=i;
				// The Handler belongs to the UI thread that runs this click, so applyNotif also
				// runs on that thread once the delay has passed.
				Handler h=new Handler();
				h.postDelayed(new Runnable() 
				{
					public void run() 
					{
						applyNotif(type);
					}
				}, nbSeconde*1000);	
				System.out.println(nbSeconde*1000+nbSeconde);
				dialog.dismiss();
			}
        });

        dialog.show();
    }
    
    /**
     * type is the spinner position from reminder. Any value outside 0 to 3 matches no case and
     * leaves the builder without an icon, title or text.
     */
    public void applyNotif(int type)
    {
    	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(this);
		
		switch(type)
		{
		case 0:
		    mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Like Your Shop")
		    .setContentText("Votre parcmètre va expirer dans 5 minutes !").setSound(alarmSound);
			break;
		case 1:
		    mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Like Your Shop")
		    .setContentText("Votre parcmètre va expirer dans 10 minutes !").setSound(alarmSound);
			break;
		case 2:
		    mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Like Your Shop")
		    .setContentText("Votre parcmètre va expirer dans 15 minutes !").setSound(alarmSound);
			break;
		case 3:
		    mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Like Your Shop")
		    .setContentText("Votre parcmètre va expirer dans 20 minutes !").setSound(alarmSound);
			break;
		}
		
		// Tapping the notification reopens this screen without the "notANotification" extra, so
		// onCreate shows the expiry banner.
		Intent resultIntent = new Intent(this, CarActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// The stack is built from MainActivity's parent chain, followed by the intent for this
		// screen.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Because the id is fixed, each new reminder replaces the notification from the previous
		// one instead of adding another.
		int mId = 123456;
		mNotificationManager.notify(mId, mBuilder.build());
    }
    
    /**
     * Private preferences file shared by onCreate (read) and updateCoordinates (write), under the
     * keys carLat, carLon and carCoordonateDefine.
     */
    public static final String	PREFS_NAME = "MyCarPrefsFile";
    
    /**
     * Sends the current field values, so a car that was never located arrives as empty strings
     * with the flag false.
     */
    public void goFindMyCar(View view) 
	{
    	Intent i = new Intent(getApplicationContext(),CarMapActivity.class);
    	i.putExtra("carLon", carLon);
    	i.putExtra("carLat", carLat);
    	i.putExtra("carCoordonateDefine", carCoordonateDefine);
		startActivity(i);
	}
    
	/**
	 * Every menu target closes the layer first, so the menu is not left open when the user comes
	 * back to this screen.
	 */
	public void goHome(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	public void goProfil(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),UserActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	public void goSearchShop(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),SearchShopActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	public void goBP(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),HomeBPActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	public void goFavoris(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),FavorisActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	public void goCar(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),CarActivity.class);
		// This extra suppresses the parking-meter banner in onCreate when the screen is opened
		// from the menu.
		i.putExtra("notANotification","");
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}	
	
	public void goParam(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),ParamActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	private SlidingLayer mSlidingLayer;  
	/**
	 * Pins the layer to the left edge and sets its shadow and the offset width that stays visible
	 * while it is closed.
	 */
	public void initMenu()
	{
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		  
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();   
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
		mSlidingLayer.setLayoutParams(rlp);  
		  
		mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);  
		mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);  
		mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.offset_width));  
	}	
	  
	/**
	 * The View argument is unused and exists only so that the method can be wired as an onClick
	 * handler; the callers here pass null.
	 */
	public void openLayer(View v)
	{
		if(!mSlidingLayer.isOpened())
		{
			mSlidingLayer.openLayer(true);
		}
	}
	
	public void closeLayer(View v)
	{
		if(mSlidingLayer.isOpened())
		{
			mSlidingLayer.closeLayer(true);
		}
	}
	  
	/**
	 * Back first closes an open menu and consumes the key by returning true, so it does not leave
	 * the screen. Every other key, and Back with the menu closed, goes to the default handling.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{  
		boolean result = true;
		    
		switch (keyCode) 
		{  
			case KeyEvent.KEYCODE_BACK:
			{  
				if (mSlidingLayer.isOpened())
				{  
					mSlidingLayer.closeLayer(true);  
				}
				else
				{  
					result = super.onKeyDown(keyCode, event);
				}  
				break; 
			}  
			default:
				result = super.onKeyDown(keyCode, event);  
				break;
		}
		
		return result;  
	}  
	/**
	 * Reached only when onKeyDown passes Back on to the framework, so the fade is applied when the
	 * screen is actually left.
	 */
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);   
	}
}
