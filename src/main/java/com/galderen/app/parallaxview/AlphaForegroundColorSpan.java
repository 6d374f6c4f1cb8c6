package com.galderen.app.parallaxview;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Text colour span whose opacity can change, so header texts can fade while the header scrolls.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	private float mAlpha = 1.0f;

	public AlphaForegroundColorSpan(int color) {
		super(color);
	}

	/**
	 * 0 is fully transparent and 1 fully opaque.
	 */
	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		int color = getForegroundColor();
		ds.setColor(Color.argb((int) (Color.alpha(color) * mAlpha), Color.red(color), Color.green(color), Color.blue(color)));
	}
}
