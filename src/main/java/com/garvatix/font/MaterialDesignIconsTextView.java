/*
 * TextView that draws its text with the fonts/MD.ttf asset, kept in a static Typeface so it is
 * loaded once by the first instance and shared by all later ones.
 */
package com.garvatix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MaterialDesignIconsTextView extends AppCompatTextView {

    private static Typeface typeface;

    public MaterialDesignIconsTextView(Context context) {
        this(context, null);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor preview the asset load is skipped, leaving the default typeface.
        if (isInEditMode()) {
            return;
        }
        applyTypeface();
    }

    private void applyTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MD.ttf");
        }
        setTypeface(typeface);
    }
}
