/*
 * TextView using the iconify/android-simple.ttf asset. The static Typeface field means the file is
 * read only when the first instance is built outside the layout editor, and every later instance
 * reuses it.
 */
package com.garvatix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MaterialDesignSimplelineicons extends AppCompatTextView {

    private static Typeface typeface;

    public MaterialDesignSimplelineicons(Context context) {
        this(context, null);
    }

    public MaterialDesignSimplelineicons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignSimplelineicons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Skipping here keeps the layout preview from loading assets.
        if (isInEditMode()) {
            return;
        }
        applyTypeface();
    }

    private void applyTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "iconify/android-simple.ttf");
        }
        setTypeface(typeface);
    }

}
