package com.selbero.azimov.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Apply alpha on an ForegroundColorSpan
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	/**
	 * The alpha value as a float between 0f and 1f 
	 */
	private float alpha;
	
	/**
	 * alpha starts at 0f, so text is fully transparent until setAlpha is called.
	 */
	public AlphaForegroundColorSpan(int foregroundColor) {
		super(foregroundColor);
	}

	/**
	 * Compute and apply the color with the alpha 
	 */
	private int computeColor() {
		// capture the foreground color
		int color = getForegroundColor();		
		
		// blend now
		int alpha = (int) (this.alpha * 255);
		
		// set the alpha
		return Color.argb(alpha, 
	               Color.red(color), 
	               Color.green(color), 
	               Color.blue(color));		
	}

	/**
	 * Set the alpha between 0 and 1 which corresponds with 0 - 255
	 * @see Color#argb(int, int, int, int)
	 * @param alpha
	 */
	public void setAlpha(float alpha) {
	    // Not clamped. The value is scaled by 255 and truncated, e.g. 0.5 gives 127.
	    this.alpha = alpha;
	}
	
	/**
	 * Replaces the paint color with the span's RGB and the computed alpha.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// get the updated color with alpha
	    ds.setColor(computeColor());
	}
	
	/**
	 * alpha is written after the parent's fields, so a reader must read it last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// write the defaults
	    super.writeToParcel(dest, flags);
	    
	    // write the alpha
	    dest.writeFloat(alpha);
	}
}
