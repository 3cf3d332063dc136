/*
 * Builds the user profile screen and a left sliding side menu for moving between the app's
 * screens. On creation it sends two network requests, for the number of tips enjoyed and the
 * number of comments posted, when the network is connected. Each RequestNetwork gets a successCall
 * that casts request.target back to this activity and hands the raw response string to a matching
 * Process method. On each resume the avatar and first name are refreshed from the User singleton.
 * The last-comment and last-tip buttons send further requests whose handlers open ShopActivity for
 * the store id found in the JSON response.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.imageloader.ImageLoaderSingleton;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.SpecialButton;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.slidinglayer.SlidingLayer;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity {
    /**
     * Side menu layer; null until initMenu runs, and openLayer, closeLayer, onKeyDown and every
     * menu method that calls closeLayer dereference it.
     */
    private SlidingLayer mSlidingLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Must follow setContentView, because initMenu looks the layer up with findViewById in the
        // inflated layout.
        initMenu();

        // Here the strict isConnected check is used, while the buttons below accept
        // isConnectedOrConnecting.
        if (NetworkManager.getInstance().isConnected()) {
            sendRequest();
        } else {
            Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
        }

        // Logged on every creation, whether or not the counter requests were sent.
        CUserStatManager.sharedInstance().logEvent("VIEW_PROFILE");
    }
    
    /**
     * Sends two independent requests; each handler writes only its own TextView, so the code does
     * not depend on the order the responses come back in.
     */
    private void sendRequest()
    {
        final RequestNetwork request = RequestManager.getInstance().requestNbOfTipsEnjoyed();
        // The callback reaches the activity through request.target rather than the enclosing
        // instance, so target has to be assigned before send() is called, as it is just below.
        request.successCall = new Callable<Void>(){
            @Override
            public Void call() throws Exception {
               ((UserActivity)request.target).ProcessNbOfTipsEnjoyed(request.getResult());
               return null;
            }           
        };
        request.target = this;
        request.send();
        
        // Same pattern as the first request, with its result routed to ProcessNbOfCommentsPosted.
        final RequestNetwork request2 = RequestManager.getInstance().requestNbOfCommentsPosted();
        request2.successCall = new Callable<Void>(){
            @Override
            public Void call() throws Exception {
               ((UserActivity)request2.target).ProcessNbOfCommentsPosted(request2.getResult());
               return null;
            }           
        };
        request2.target = this;
        request2.send();
    }

    @Override
    protected void onResume() {
        // The profile menu button is held pressed and made unclickable while this screen is
        // showing.
        SpecialButton sb = ((SpecialButton) findViewById(R.id.buttonProfil));
        sb.setClickable(false);
        sb.setPressed(true);
        super.onResume();

        // When the avatar is null or an empty string, the image view keeps whatever the layout
        // gives it.
        if (User.getInstance().getAvatar() != null
                && !User.getInstance().getAvatar()
                        .equalsIgnoreCase("")) {
            ImageView imageView = ((ImageView) findViewById(R.id.imageView6));
            if (User.getInstance().getAvatar().contains("http://")
                    || User.getInstance().getAvatar().contains("https://")) {
                loadImage(R.drawable.noavatar,
                        imageView, User.getInstance().getAvatar());
            } else {
                imageView
                        .setImageBitmap(BitmapFactory
                                .decodeFile(User.getInstance().getAvatar()));
            }
        }

        // The first name is read again on every resume, not only on creation.
        TextView tv = ((TextView) findViewById(R.id.textView5));
        tv.setText(User.getInstance().getFirstName());
    }

    /**
     * Hands the URL, the placeholder resource and the target view to the shared
     * ImageLoaderSingleton loader.
     */
    public void loadImage(int loader, ImageView image, String image_url) {
        ImageLoaderSingleton.getInstance().getImgLoader()
                .DisplayImage(image_url,
                        loader, image, false);
    }

    /**
     * Asks for the user's last posted comment. ProcessLastCommentPosted then opens the matching
     * store, or shows an alert if the response cannot be parsed.
     */
    public void goLastComm(View view) {
        if (NetworkManager.getInstance().isConnectedOrConnecting()) {
            final RequestNetwork request = RequestManager.getInstance().requestLastCommentPosted();
            request.successCall = new Callable<Void>(){
                @Override
                public Void call() throws Exception {
                   ((UserActivity)request.target).ProcessLastCommentPosted(request.getResult());
                   return null;
                }           
            };
            request.target = this;
            request.send();

        } else {
            Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
        }
    }

    /**
     * Same as goLastComm, but for the last tip enjoyed, handled by ProcessLastTipEnjoyed.
     */
    public void goLastBP(View view) {
        if (NetworkManager.getInstance().isConnectedOrConnecting()) {
            final RequestNetwork request = RequestManager.getInstance().requestLastTipEnjoyed();
            request.successCall = new Callable<Void>(){
                @Override
                public Void call() throws Exception {
                   ((UserActivity)request.target).ProcessLastTipEnjoyed(request.getResult());
                   return null;
                }           
            };
            request.target = this;
            request.send();
        } else {
            Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
        }
    }

    /**
     * This method and the next two each need a live or pending connection. They close the menu
     * layer before starting the target activity with a fade transition.
     */
    public void goBPAutour(View view) {
        if (NetworkManager.getInstance().isConnectedOrConnecting()) {
            closeLayer(null);
            Intent i = new Intent(getApplicationContext(),
                    HomeBPAutourActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
        }
    }

    public void goStoreAutour(View view) {
        if (NetworkManager.getInstance().isConnectedOrConnecting()) {
            closeLayer(null);
            Intent i = new Intent(getApplicationContext(),
                    HomeMagAutourActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
        }
    }

    public void goModif(View view) {
        if (NetworkManager.getInstance().isConnectedOrConnecting()) {
            closeLayer(null);
            Intent i = new Intent(getApplicationContext(),
                    ModifUserActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
        }

    }

    /**************************************************************************
     * Menu
     *************************************************************************/

    public void goHome(View view) {
        // Every menu entry closes the layer first, so the menu is already shut if the user comes
        // back to this screen.
        closeLayer(null);
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goProfil(View view) {
        closeLayer(null);
        // Starts a new UserActivity even when called from this screen; no intent flags are set.
        Intent i = new Intent(getApplicationContext(), UserActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goSearchShop(View view) {
        closeLayer(null);
        Intent i = new Intent(getApplicationContext(),
                SearchShopActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goBP(View view) {
        closeLayer(null);
        Intent i = new Intent(getApplicationContext(), HomeBPActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goFavoris(View view) {
        closeLayer(null);
        Intent i = new Intent(getApplicationContext(), FavorisActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goCar(View view) {
        closeLayer(null);
        Intent i = new Intent(getApplicationContext(), CarActivity.class);
        // Only this menu entry attaches the notANotification extra.
        i.putExtra("notANotification", "");
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goParam(View view) {
        closeLayer(null);
        Intent i = new Intent(getApplicationContext(), ParamActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Anchors the sliding layer to the parent's left edge and sets its shadow and offset width
     * from dimension resources. The offset is converted to whole pixels by
     * getDimensionPixelOffset.
     */
    public void initMenu() {
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
        final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer
                .getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mSlidingLayer.setLayoutParams(rlp);
        mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
        mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(
                R.dimen.offset_width));
    }

    /**
     * The View parameter is unused; the public void name(View) signature is the shape
     * android:onClick handlers need.
     */
    public void openLayer(final View v) {
        if (!mSlidingLayer.isOpened()) {
            mSlidingLayer.openLayer(true);
        }
    }

    public void closeLayer(final View v) {
        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        }
    }

    /**
     * For example, pressing Back while the menu is open closes the menu and returns true without
     * leaving the screen. When the menu is closed, Back and every other key go to the default
     * Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            if (mSlidingLayer.isOpened()) {
                mSlidingLayer.closeLayer(true);
                break;
            }
            // falls through to the default handling when the layer is closed
        }
        default: {
            result = super.onKeyDown(keyCode, event);
            break;
        }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The fade transition is applied after the default back handling has finished this
        // activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A null output is ignored. Text that is not valid JSON, or that lacks the RESULT key, raises
     * a JSONException that is only printed.
     */
    public void ProcessNbOfTipsEnjoyed(String output) {
        System.out.println(output);
        if (output != null) {
            JSONObject mainObject;
            try {
                mainObject = new JSONObject(output);

                // The count is shown only when RESULT equals USER_PROFILE_GET, ignoring case;
                // nb_of_enjoys is displayed as a string.
                if (mainObject.getString("RESULT").equalsIgnoreCase("USER_PROFILE_GET")) {
                    final TextView tv = (TextView) findViewById(R.id.textView2);
                    tv.setText(mainObject.getString("nb_of_enjoys"));
                }
            } catch (JSONException e) {
                System.out.println("ERROR JSON PARSING");
            }
        }
    }

    public void ProcessNbOfCommentsPosted(String output) {
        System.out.println(output);
        if (output != null) {
            JSONObject mainObject;
            try {
                mainObject = new JSONObject(output);

                // Same check as above; nb_of_comments goes into textView4.
                if (mainObject.getString("RESULT").equalsIgnoreCase("USER_PROFILE_GET")) {
                    final TextView tv = (TextView) findViewById(R.id.textView4);
                    tv.setText(mainObject.getString("nb_of_comments"));
                }
            } catch (JSONException e) {
                System.out.println("ERROR JSON PARSING");
            }
        }
    }

    /**
     * Unlike the counter handlers, a JSONException here also shows an alert. A RESULT of
     * USER_PROFILE_GET with no idMagasin key, or a non-integer one, therefore shows the
     * never-enjoyed-a-tip message.
     */
    public void ProcessLastTipEnjoyed(String output) {
        if (output != null) {
            JSONObject mainObject;
            try {
                mainObject = new JSONObject(output);

                if (mainObject.getString("RESULT").equalsIgnoreCase("USER_PROFILE_GET")) {
                    closeLayer(null);
                    Intent i = new Intent(getApplicationContext(),
                            ShopActivity.class);
                    // The store id is read from the key idMagasin and passed as the int extra
                    // idShop, along with BP set to true.
                    i.putExtra("idShop", mainObject.getInt("idMagasin"));
                    i.putExtra("BP", true);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                }
            } catch (JSONException e) {
                System.out.println("ERROR JSON PARSING");
                Crouton.makeText(this,
                        "Vous n'avez jamais profité de bon plan.", Style.ALERT, R.id.croutonView).show();
            }
        }

    }

    public void ProcessLastCommentPosted(String output) {
        System.out.println(output);
        if (output != null) {
            JSONObject mainObject;
            try {
                mainObject = new JSONObject(output);

                // Any RESULT other than USER_PROFILE_GET does nothing: no alert and no navigation.
                if (mainObject.getString("RESULT").equalsIgnoreCase("USER_PROFILE_GET")) {
                    closeLayer(null);
                    Intent i = new Intent(getApplicationContext(),
                            ShopActivity.class);
                    // This handler reads the store id from id_magasin, not idMagasin, and sets the
                    // COMMENT flag instead of BP.
                    i.putExtra("idShop", mainObject.getInt("id_magasin"));
                    i.putExtra("COMMENT", true);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                }
            } catch (JSONException e) {
                Crouton.makeText(this,
                        "Vous n'avez jamais commenté.", Style.ALERT, R.id.croutonView).show();
                System.out.println("ERROR JSON PARSING");
            }
        }
    }
}
