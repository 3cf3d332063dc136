// Stand-in for the SlidingLayer side-menu widget (com.slidinglayer), which no registry serves.
// A FrameLayout that opens and closes at once, without animation: closed it is GONE, opened it is
// VISIBLE on top of its siblings, with the shadow drawn along its right edge.
package com.slidinglayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Opens and closes only through these calls. The library's layer can also be dragged open or shut
 * by touch.
 */
public class SlidingLayer extends FrameLayout {
	private boolean mOpened = false;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private int mOffsetWidth = 0;

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fermé au départ
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return mOpened;
	}

	/** Shows the layer over the screen; smoothAnim is accepted but the change is immediate. */
	public void openLayer(boolean smoothAnim) {
		mOpened = true;
		setVisibility(VISIBLE);
		bringToFront();
	}

	/** Hides the layer; smoothAnim is accepted but the change is immediate. */
	public void closeLayer(boolean smoothAnim) {
		mOpened = false;
		setVisibility(GONE);
	}

	public void setShadowWidthRes(int dimenRes) {
		mShadowWidth = getResources().getDimensionPixelSize(dimenRes);
		invalidate();
	}

	public void setShadowDrawable(int drawableRes) {
		mShadowDrawable = getContext().getDrawable(drawableRes);
		invalidate();
	}

	/** Width in pixels of the strip of screen left uncovered beside the open layer. */
	public void setOffsetWidth(int px) {
		mOffsetWidth = px;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		if (mOffsetWidth > 0 && lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT
				&& mode != MeasureSpec.UNSPECIFIED) {
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mOffsetWidth);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, mode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mShadowWidth > 0) {
			int right = getWidth();
			mShadowDrawable.setBounds(Math.max(0, right - mShadowWidth), 0, right, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
