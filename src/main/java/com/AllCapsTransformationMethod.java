/*
 * Displays a view's text upper-cased using the locale configured when the instance is built,
 * without changing the stored text; null text stays null.
 */
package com;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod implements TransformationMethod {
	private Locale locale;

	public AllCapsTransformationMethod(Context context) {
		// The locale is read once here, so a later locale change needs a new instance.
		locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		if (source != null) {
			return source.toString().toUpperCase(locale);
		}
		return null;
	}

	@Override
	public void onFocusChanged(View view, CharSequence s,
			boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// do nothing
	}

}
