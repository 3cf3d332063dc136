/*
 * Builds one shop row from public fields. setInfoView stores titre, souscat, distance, cat, four
 * feature flags and id. createView then inflates a white or grey layout and fills in the texts,
 * distance, feature icons and category picture. The id is kept for callers; nothing here displays
 * it.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrotra.lys.R;

public class MagCellView extends View {
	private View v;
	
	public int id;
	public String titre;
	public String souscat;
	public int distance;
	public int cat;
	public boolean mail;
	public boolean wifi;
	public boolean euro;
	public boolean horaire;
	
	
	public MagCellView(Context context) {
		super(context);
	}
	
	/**
	 * tag true picks the white layout and false the grey one. If setInfoView has not run first,
	 * the texts are null and the distance is 0.
	 */
	public void createView(Context c, boolean tag){
		
		if (tag) {
			v = View.inflate(c, R.layout.cell_mag_white, null);
		}else {
			v = View.inflate(c, R.layout.cell_mag_grey, null);
		}
		SpecialTextView stv1 = (SpecialTextView) v.findViewById(R.id.textView1);
		stv1.setText(titre);
		SpecialTextView stv2 = (SpecialTextView) v.findViewById(R.id.textView2);
		stv2.setText(souscat);
		SpecialTextView stv3 = (SpecialTextView) v.findViewById(R.id.textView3);
		// From 1000 up, the distance is shown in kilometres using integer division: 1500 becomes
		// "1km", while 999 stays "999m".
		if (distance >= 1000){
			stv3.setText(distance/1000 + "km");
		}else {
			stv3.setText(distance + "m");
		}
		// Flags only ever make an icon visible; a false flag leaves whatever visibility the layout
		// declares.
		if (mail)((ImageView) v.findViewById(R.id.imageView6)).setVisibility(View.VISIBLE);
		if (wifi)((ImageView) v.findViewById(R.id.imageView7)).setVisibility(View.VISIBLE);
		if (euro)((ImageView) v.findViewById(R.id.imageView8)).setVisibility(View.VISIBLE);
		if (horaire)((ImageView) v.findViewById(R.id.imageView9)).setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
		// cat values 1 to 12 choose picto1 to picto12; any other value keeps the layout's own
		// image.
		switch (cat) {
		case 1:iv.setImageResource(R.drawable.picto1);break;							
		case 2:iv.setImageResource(R.drawable.picto2);break;
		case 3:iv.setImageResource(R.drawable.picto3);break;
		case 4:iv.setImageResource(R.drawable.picto4);break;
		case 5:iv.setImageResource(R.drawable.picto5);break;
		case 6:iv.setImageResource(R.drawable.picto6);break;
		case 7:iv.setImageResource(R.drawable.picto7);break;
		case 8:iv.setImageResource(R.drawable.picto8);break;
		case 9:iv.setImageResource(R.drawable.picto9);break;
		case 10:iv.setImageResource(R.drawable.picto10);break;
		case 11:iv.setImageResource(R.drawable.picto11);break;
		case 12:iv.setImageResource(R.drawable.picto12);break;
		}
	}
	
	public void setInfoView(String titre, String souscat, int distance, int cat, boolean mail, boolean wifi, boolean euro, boolean horaire, int id){
		this.titre = titre;
		this.souscat = souscat;
		this.distance = distance;
		this.cat = cat;
		this.mail = mail;
		this.wifi = wifi;
		this.euro = euro;
		this.horaire = horaire;
		this.id = id;
	}
	public Button getBouton(){
		return (Button) v.findViewById(R.id.button1);
	}
	public View getView() {
		return v;
	}
}
