package com.zentemex.acnmobile.common.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span whose text is drawn without the usual underline.
 */
public abstract class NonUnderlinedClickableSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint textPaint) {
		// The super call applies the link colour and the underline; turning the underline off
		// afterwards keeps the colour.
		super.updateDrawState(textPaint);
		textPaint.setUnderlineText(false);
	}
}
