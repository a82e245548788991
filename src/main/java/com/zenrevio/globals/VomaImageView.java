/*
 * Subclass of ImageView that adds no behavior; each constructor passes its arguments straight to
 * the matching ImageView constructor.
 */
package com.zenrevio.globals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VomaImageView extends ImageView {

	public VomaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public VomaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public VomaImageView(Context context) {
		super(context);
		
	}
}
