/*
 * Applies a font from the app's assets/fonts folder to a TextView and picks a dialog theme by API
 * level.
 */
package com.welvinor.card.util;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

public class TypefaceHelper {

    public static void applyFont(TextView view, String fontName) {
        Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/"+ fontName);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Material light alert dialog theme on API 21 and later, 0 on older devices.
     */
    public static final
    @SuppressLint("InlinedApi")
    int DIALOG_THEME = (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) ? android.R.style.Theme_Material_Light_Dialog_Alert : 0;
}
