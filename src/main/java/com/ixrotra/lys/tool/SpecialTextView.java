/*
 * TextView that gets the same font selection as SpecialButton: an integer layout attribute is read
 * once in the constructor and mapped to one of six asset font files. The loaded face is applied
 * only outside the editor preview, where asset loading is skipped.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrotra.lys.R;

public class SpecialTextView extends TextView {
	
	private int type = 0;

	public SpecialTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// The fontType attribute is the font choice. When it is unset, the default 0 selects the
		// regular face.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpecialTextView, 0, 0);
		try {
			type = a.getInt(R.styleable.SpecialTextView_fontType, 0);
		} finally {
			// Freed in finally so the array is released whether or not getInt succeeds; type
			// already holds the value.
			a.recycle();
		}

		// The preview renderer runs this constructor too, so font loading is skipped there and the
		// default face shows instead.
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
			// Any unmapped value, for example 9, gets the regular file, matching case 0.
			default:
				tf = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeue.ttf");
				break;
			}
			setTypeface(tf);
		}
	}

}
