/*
 * Lists saved search favourites and provides a sliding side menu for reaching the other screens.
 * onCreate sets up the menu layer once. onResume rebuilds the favourites list from FavorisStorage
 * each time the screen returns, and each row relaunches its saved search in SearchResultActivity.
 * The navigation methods close the layer first, then start their target screen with a fade
 * transition.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.object.SearchParam;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.FavCellView;
import com.ixrotra.lys.tool.FavorisStorage;
import com.ixrotra.lys.tool.SpecialButton;
import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;

public class FavorisActivity extends Activity {

	/**
	 * Side menu set in initMenu; openLayer, closeLayer and the back key handling all read it, so
	 * initMenu must run in onCreate before any of them.
	 */
	private SlidingLayer mSlidingLayer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoris);
		
		initMenu();
		CUserStatManager.sharedInstance().logEvent("VIEW_FAVORIS");
	}

	@Override
	protected void onResume() 
	{
		// Marks the favourites menu entry as the current screen: shown pressed and not clickable.
		SpecialButton sb = (SpecialButton) findViewById(R.id.buttonFavori);
		sb.setClickable(false);
		sb.setPressed(true);
		
		super.onResume();
		final ArrayList<SearchParam> searchParamList = FavorisStorage.getInstance().getFavorisStore();
		LinearLayout llFav = (LinearLayout) findViewById(R.id.llshop);
		
		// The list is rebuilt on every resume, so old rows are cleared first to avoid duplicates
		// and to reflect favourites changed elsewhere.
		llFav.removeAllViews();
		
		// Show the empty-list message only when there are no favourites
		if(searchParamList.size()>0)
		{
			findViewById(R.id.textView1).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.textView1).setVisibility(View.VISIBLE);
		}
		
		for(int i = 0 ; i < searchParamList.size() ; i++)
		{
			// Final copy of the loop index for the listener; with three favourites the rows get 0,
			// 1 and 2, and each reads its own entry when clicked.
			final int index = i;
			FavCellView fcv = new FavCellView(this);
			fcv.setInfoView(searchParamList.get(i).name); 	
			fcv.createView(this);
			
			fcv.getBouton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
					// Distance and category are always passed; words and town only when non-empty,
					// and trip only when homeWork is true, so the target sees absent extras rather
					// than empty or false ones.
					intent.putExtra("distance", searchParamList.get(index).distance);
					intent.putExtra("categorie", searchParamList.get(index).categorie);
			
					if(!searchParamList.get(index).words.equals(""))
					{
						intent.putExtra("words", searchParamList.get(index).words);
					}
					
					
					if(!searchParamList.get(index).town.equals(""))
					{
						intent.putExtra("town", searchParamList.get(index).town);
					}
					if(searchParamList.get(index).homeWork)
					{
						intent.putExtra("trip", searchParamList.get(index).homeWork);
					}
					
					// Position of the favourite in the stored list.
					intent.putExtra("id", index);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});			
			llFav.addView(fcv.getView());
		}
	}

	
	public void goHome(View v)
	{
		// Closing the menu before leaving means it is not found open when this screen is resumed.
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goProfil(View v)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),UserActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goSearchShop(View v)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),SearchShopActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goBP(View v)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),HomeBPActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goFavoris(View v)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), FavorisActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goCar(View v)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),CarActivity.class);
		i.putExtra("notANotification", "");
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goParam(View v)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(),ParamActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	

	
	/**
	 * Anchors the layer to the parent's left edge and sets its shadow and offset width from
	 * dimension resources.
	 */
	public void initMenu()
	{
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);

		android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mSlidingLayer
			.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mSlidingLayer.setLayoutParams(rlp);
		mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
		mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.offset_width));
	}

	/**
	 * The isOpened checks make open and close no-ops when the layer is already in that state.
	 */
	public void openLayer(View v) 
	{
		if (!mSlidingLayer.isOpened()) 
		{
			mSlidingLayer.openLayer(true);
		}
	}

	public void closeLayer(View v) 
	{
		if (mSlidingLayer.isOpened()) 
		{
			mSlidingLayer.closeLayer(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = true;
		
		switch (keyCode)
		{
		// With the layer open, back only closes it and handled stays true; the break sits inside
		// the if, so a closed layer falls through to default and returns the superclass result.
		case KeyEvent.KEYCODE_BACK:
			// Back closes the side menu if open, otherwise falls through to the default handling
			if (mSlidingLayer.isOpened()) 
			{
				mSlidingLayer.closeLayer(true);
				break;
			}
		
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}
	
	@Override
	public void onBackPressed() 
	{
		// Applies the fade transition when this screen closes too.
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
