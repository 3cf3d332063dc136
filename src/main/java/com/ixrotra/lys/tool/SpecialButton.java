/*
 * Button that replaces its typeface with one of six font files bundled in the app's assets, picked
 * by an integer layout attribute. The constructor reads that attribute into a field, then loads
 * and applies the matching face; in the layout editor preview, loading is skipped and the default
 * face stays.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixrotra.lys.R;

public class SpecialButton extends Button {
	
	/**
	 * Set once in init from the layout; read only by the font switch.
	 */
	private int type = 0;

	public SpecialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		
		// Reads the fontType attribute. When it is absent, type stays 0, which is the regular face.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpecialButton, 0, 0);
		try {
			type = a.getInt(R.styleable.SpecialButton_fontType, 0);
		} finally {
			// Recycling in finally returns the attribute array even if reading throws; the array
			// must not be touched afterwards.
			a.recycle();
		}

		if (!isInEditMode()) {

			Typeface tf = null;

			switch (type) {
			case 0:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeue.ttf");
				break;
			case 1:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeueBold.ttf");
				break;
			case 2:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeueLight.ttf");
				break;
			case 3:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeueItalic.ttf");
				break;
			case 4:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeueMedium.ttf");
				break;
			case 5:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeueLightItalic.ttf");
				break;
			// Values outside 0 to 5, such as 7 or -1, fall back to the same regular file as case
			// 0.
			default:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeue.ttf");
				break;
			}
			setTypeface(tf);
		}
	}

}
