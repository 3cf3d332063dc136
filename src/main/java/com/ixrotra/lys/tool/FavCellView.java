/*
 * Builds one favourites row that shows a title. setInfoView stores the title, and createView then
 * writes it into the inflated cell_fav layout, so both must run in that order before getBouton or
 * getView.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotra.lys.R;

public class FavCellView extends View {
	private View v;
	public String titre;

	public FavCellView(Context context) {
		super(context);
	}
	
	public void createView(Context c){
		v = View.inflate(c, R.layout.cell_fav, null);
		TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setText(titre);
	}
	
	public void setInfoView(String titre){
		this.titre = titre;
	}
	public Button getBouton(){
		return (Button) v.findViewById(R.id.button1);
	}
	public View getView() {
		return v;
	}
}
