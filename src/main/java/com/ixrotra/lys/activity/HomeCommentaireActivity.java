/*
 * Shows the R.layout.activity_home_bp layout and nothing else.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixrotra.lys.R;

public class HomeCommentaireActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_bp);
	}
	
	public void getCalendar(View view){
	}
}
