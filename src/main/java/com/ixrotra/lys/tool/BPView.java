/*
 * Shows one tip card built from the bon_plan layout instead of drawing anything itself. Callers
 * fill it with setInfoView and place the view returned by getView on their screen. The like and
 * enjoy buttons each keep a local pressed flag. On every release they send a request through
 * RequestManager, then flip their look and, for likes, the counter. The share button is handed to
 * a SocialAuthAdapter: once the user picks Facebook or Twitter, ResponseListener posts a fixed
 * status, and MessageListener, on success, logs the share, sends the share request and raises the
 * share counter.
 */
package com.ixrotra.lys.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotra.lys.R;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class BPView extends View {
	private View v;
	Context context;
	String providerName;
	private SocialAuthAdapter adapter;
	/**
	 * Mirrors whether the current user likes the tip. It is set from user_like in setInfoView and
	 * flipped on each release of the like button.
	 */
	boolean pressed1=false;
	/**
	 * Same role for the enjoy button, set from user_enjoy.
	 */
	boolean pressed2 = false;
	private int idTip;
	/**
	 * The counters shown on the like and share buttons. They are only set from setInfoView
	 * arguments and changed by local increments and decrements.
	 */
	int likes;
	int shares;
	
	public BPView(Context c) {
		super(c);
		context = c;
		// Inflated with no parent, so nothing appears until a caller adds getView() to a layout.
		// Every findViewById lookup in this class searches this tree.
		v = View.inflate(c, R.layout.bon_plan, null);
		final Button share = (Button) v.findViewById(R.id.button2);
		// The adapter attaches to the share button (button2), so tapping it opens the provider
		// choice, and ResponseListener receives the result.
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
		adapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
		adapter.enable(share);
	}
	
	
	/**
	 * nb_likes and nb_shares must be decimal integer strings, or Integer.valueOf throws
	 * NumberFormatException. user_like and user_enjoy must be non-null, and they count as unset
	 * only when exactly "0". Calling this again replaces both touch listeners.
	 */
	public void setInfoView(String titre, String desc, String nb_likes, String nb_shares, String user_like, String user_enjoy, int idTip){
		this.idTip = idTip;
		TextView tv1 = (TextView) v.findViewById(R.id.textView1);
		TextView tv2 = (TextView) v.findViewById(R.id.textView2);
		tv1.setText(titre);
		tv2.setText(desc);
		Button b1 = getBoutonLike();
		Button b2 = getBoutonShare();
		Button b3 = getBoutonProfite();
		
		likes = Integer.valueOf(nb_likes);
		shares = Integer.valueOf(nb_shares);
		b1.setText(""+likes);
		b2.setText(""+shares);
		
		if(user_like.equals("0")){
			System.out.println(android.os.Build.VERSION.SDK_INT);
			// The left drawable is only swapped on API 17 (JELLY_BEAN_MR1) and up. Older devices
			// keep the layout's icon while the count still changes.
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) b1.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.unlike), null, null, null);
			pressed1=false;
		}else{
			System.out.println(android.os.Build.VERSION.SDK_INT);
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) b1.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
			pressed1=true;
		}
		if(user_enjoy.equals("0")){
			b3.setBackgroundResource(R.drawable.bp_btn3_shape);
			b3.setPressed(false);
			pressed2 = false;
		}else{
			b3.setPressed(true);
			b3.setBackgroundResource(R.drawable.bp_btn3_pressed_shape);
			pressed2 = true;
		}
		b1.setOnTouchListener(new OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
	            // Returning true on ACTION_DOWN makes the view deliver the later ACTION_UP to this
	            // listener, so the action happens on release.
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                result = true;
	            } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            	// The like request goes out on every release, whatever the current state, and
	            	// before the local toggle.
	            	RequestNetwork request = RequestManager.getInstance().requestToLikeTip(idTip);
	        		request.target = this;
	        		request.send();
	        		// Toggle example: with likes 4 and pressed1 false, a release shows 5 with the
	        		// like icon and logs TIP_LIKE. The next release shows 4 with the unlike icon
	        		// and logs nothing.
	        		if (!pressed1) {
	        			System.out.println(android.os.Build.VERSION.SDK_INT);
	        			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) b1.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
	        			likes++;
	        			b1.setText(""+likes);
	        			//Validate the like event on flurry
	        			Map<String, String> classParameters = new HashMap<String, String>();
	        			classParameters.put("ID_TIP", String.valueOf(idTip) );
	    				CUserStatManager.sharedInstance().logEvent("TIP_LIKE", classParameters);
	        			pressed1 = true;
	        		}
	        		else{
	        			System.out.println(android.os.Build.VERSION.SDK_INT);
	        			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) b1.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.unlike), null, null, null);
	        			likes--;
	        			b1.setText(""+likes);
	        			pressed1 = false;
	        		}
	                result = true;
	            }
	            return result;
			}
		});
		// Follows the same down/up pattern and also sends its request on every release. Only the
		// background and pressed state change; there is no counter.
		b3.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                result = true;
	            } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            	RequestNetwork request3 = RequestManager.getInstance().requestToEnjoyTip(idTip);
	    			request3.target = this;
	    			request3.send();
	            	if (!pressed2) {
	            		// Turning enjoy on also shows an info banner in the croutonView container.
	            		// The cast requires the context given to the constructor to be an
	            		// Activity.
	            		b3.setBackgroundResource(R.drawable.bp_btn3_pressed_shape);
		    			b3.setPressed(true);
		    			pressed2 = true;
		    			// Affiche une information pour le client
		    			Crouton.makeText((Activity) context, "N'oubliez pas de montrer ce bon plan à votre commerçant.", Style.INFO, R.id.croutonView).show();
					}else {
						b3.setBackgroundResource(R.drawable.bp_btn3_shape);
		    			b3.setPressed(false);
		    			pressed2 = false;
		    		}
	                result = true;
	            }
	            return result;
			}
		});
	}
	
	/**
	 * Receives the result of adapter.updateStatus for the provider the user chose.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {

		@Override
		public void onExecute(String provider, Integer status) {
			// 200, 201 and 204 are HTTP success codes and count as a posted message. Any other
			// status shows an alert and changes nothing, and onError shows nothing at all.
			if (status == 200 || status == 201 || status == 204){
				Crouton.makeText((Activity) context, "Message posté sur "+provider, Style.CONFIRM, R.id.croutonView).show();
				//Validate the share event on flurry
    			Map<String, String> classParameters = new HashMap<String, String>();
    			classParameters.put("ID_TIP", String.valueOf(idTip) );
				CUserStatManager.sharedInstance().logEvent("TIP_SHARE", classParameters);
				RequestNetwork request2 = RequestManager.getInstance().requestToShareTip(idTip);
    			request2.target = this;
    			request2.send();
				// Only a confirmed post raises the share count, so a cancelled or failed share
				// leaves it unchanged.
				shares+=1;
				Button b2 = getBoutonShare();
				b2.setText(""+shares);
			}else{Crouton.makeText((Activity) context, "Message non posté sur "+provider, Style.ALERT, R.id.croutonView).show();}
		}
		
		@Override
		public void onError(SocialAuthError error) {
		}
		
	}
	
	private final class ResponseListener implements DialogListener {
		
		@Override
		public void onComplete(Bundle values) {
			// Remembers the provider the user picked; the message text is the same for every
			// provider.
			providerName = values.getString("provider");
			String msg = "Je viens de profiter d’un bon plan grâce à l’application #LikeYourShop #LYS app.example/android (Android) app.example/ios (iOS)";
			adapter.updateStatus(msg, new MessageListener(), false);
		}

		@Override
		public void onBack() {}

		@Override
		public void onCancel() {}

		@Override
		public void onError(SocialAuthError error) {}
		
	}
	
	
	/**
	 * The buttons are looked up in the inflated tree on every call rather than cached.
	 */
	public Button getBoutonLike(){
		return (Button) v.findViewById(R.id.button1);
	}
	public Button getBoutonShare(){
		return (Button) v.findViewById(R.id.button2);
	}
	public Button getBoutonProfite(){
		return (Button) v.findViewById(R.id.button3);
	}
	public View getView() {
		return v;
	}
}
