/*
 * Shows one comment row with the mag name, comment text, author and a star rating. The white or
 * grey layout is inflated as soon as the view is constructed, so setInfoView can fill it right
 * away.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrotra.lys.R;

public class MainCellCommentView extends View {
	private View v;

	/**
	 * tag true chooses the white layout and false the grey one.
	 */
	public MainCellCommentView(Context context, boolean tag) {
		super(context);
		if (tag) {
			v = View.inflate(context, R.layout.cell_main_comment_white, null);
		}else {
			v = View.inflate(context, R.layout.cell_main_comment_grey, null);
		}
	}
	
	public void setInfoView(String author, String mag, String comment, int note, boolean share){
		if(share){
			ImageView ivs = (ImageView) v.findViewById(R.id.imageView11);
		}
		// Set mag name
		SpecialTextView stv1 = (SpecialTextView) v.findViewById(R.id.textView1);
		stv1.setText(mag);
		// Set comment
		SpecialTextView stv2 = (SpecialTextView) v.findViewById(R.id.textView2);
		stv2.setText(comment);
		// Set author
		SpecialTextView stv3 = (SpecialTextView) v.findViewById(R.id.textView3);
		stv3.setText(author);
		
		ImageView iv1 = (ImageView) v.findViewById(R.id.imageView6);
		ImageView iv2 = (ImageView) v.findViewById(R.id.imageView7);
		ImageView iv3 = (ImageView) v.findViewById(R.id.imageView8);
		ImageView iv4 = (ImageView) v.findViewById(R.id.imageView9);
		ImageView iv5 = (ImageView) v.findViewById(R.id.imageView10);
		// Stars are shown cumulatively: note 3 shows the first three, 0 or less shows none, and
		// anything above 5 shows all five. Stars are only ever turned on, so calling this twice on
		// one view keeps the earlier stars.
		if (note >= 1) iv1.setVisibility(View.VISIBLE);
		if (note >= 2) iv2.setVisibility(View.VISIBLE);
		if (note >= 3) iv3.setVisibility(View.VISIBLE);
		if (note >= 4) iv4.setVisibility(View.VISIBLE);
		if (note >= 5) iv5.setVisibility(View.VISIBLE);
		
	}
	public Button getBouton(){
		return (Button) v.findViewById(R.id.button1);
	}
	public View getView() {
		return v;
	}
}
