/*
 * Holds one ranking row's data in public fields and builds its row view from them. setInfoView
 * must run before createView, which reads the fields, and createView before getBouton or getView,
 * which need the inflated tree.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixrotra.lys.R;

public class BestCellView extends View {
	private View v;
	
	public int id;
	public int total;
	public String description;
	public String titre;

	public BestCellView(Context context) {
		super(context);
	}
	
	/**
	 * tag true picks the white layout and false the grey one, so callers can alternate row
	 * colours.
	 */
	public void createView(Context c, boolean tag){
		
		if (tag) {
			v = View.inflate(c, R.layout.cell_best_white, null);
		}else  {
			v = View.inflate(c, R.layout.cell_best_grey, null);
		}
		SpecialTextView stv1 = (SpecialTextView) v.findViewById(R.id.textView1);
		stv1.setText(titre);
		SpecialTextView stv2 = (SpecialTextView) v.findViewById(R.id.textView2);
		stv2.setText(description);
		SpecialTextView stv3 = (SpecialTextView) v.findViewById(R.id.textView3);
		stv3.setText(""+ total);
	}
	
	public void setInfoView(String titre, String description, int total, int id){
		this.total = total;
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
