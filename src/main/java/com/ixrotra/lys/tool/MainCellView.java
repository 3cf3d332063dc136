/*
 * Builds one row from the titre, description, distance and id stored by setInfoView. createView,
 * called after it, inflates a white or grey layout and writes those fields in.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixrotra.lys.R;

public class MainCellView extends View {
	private View v;
	
	public int id;
	public int distance;
	public String description;
	public String titre;

	public MainCellView(Context context) {
		super(context);
	}
	
	public void createView(Context c, boolean tag){
		
		if (tag) {
			v = View.inflate(c, R.layout.cell_main_white, null);
		}else  {
			v = View.inflate(c, R.layout.cell_main_grey, null);
		}
		SpecialTextView stv1 = (SpecialTextView) v.findViewById(R.id.textView1);
		stv1.setText(titre);
		SpecialTextView stv2 = (SpecialTextView) v.findViewById(R.id.textView2);
		stv2.setText(description);
		SpecialTextView stv3 = (SpecialTextView) v.findViewById(R.id.textView3);
		// Distances of 1000000 or more are capped at "999km". Below that, kilometres use integer
		// division from 1000 up: 25400 shows "25km" and 640 shows "640m".
		if (distance >= 1000000){
			stv3.setText("999km");
		}else if (distance >= 1000){
			stv3.setText(distance/1000 + "km");
		}else {
			stv3.setText(distance + "m");
		}
	}
	
	public void setInfoView(String titre, String description, int distance, int id){
		this.distance = distance;
		this.titre = titre;
		this.description = description;
		this.id = id;
	}
	public Button getBouton(){
		return (Button) v.findViewById(R.id.button1);
	}
	public View getView() {
		return v;
	}
}
