/*
 * TextView that picks a Roboto typeface from an integer: 0 gives Roboto-Black, any other value
 * gives Roboto-Regular. The value comes from the typefaceRoboto XML attribute, with 13 when it is
 * absent, or from setRobotoTypeface at run time. loadRobotoTypeface reads each asset once and
 * keeps it in TypefaceCache, shared by all instances.
 */
package com.garvatix.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.garvatix.R;

public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context) {
        super(context);

        if (isInEditMode()) {
            return;
        }

        applyAttributes(null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        applyAttributes(attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }

        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // 13 is non-zero, so without the attribute the view gets Roboto-Regular, while
        // typefaceRoboto=0 in XML selects Roboto-Black.
        int typeface = 13;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            typeface = typedArray.getInt(R.styleable.RobotoTextView_typefaceRoboto, 13);
            // The TypedArray must be recycled after reading so the framework can reuse it.
            typedArray.recycle();
        }

        setTypeface(getRobotoTypeface(typeface));
    }

    public void setRobotoTypeface(int typefaceValue) {
        setTypeface(getRobotoTypeface(typefaceValue));
    }

    private Typeface getRobotoTypeface(int typefaceValue) {
        return loadRobotoTypeface(getContext(), typefaceValue);
    }

    public void setText(RobotoTextView typeface) {
    }

    // Caches the loaded Roboto typefaces so each asset is read only once
    public static class TypefaceCache {

        private static Typeface regularTypeface;
        private static Typeface blackTypeface;
    }

    /**
     * Static, so it serves any view given just a Context; only zero versus non-zero matters, so 1
     * and 13 load the same Regular face.
     */
    public static Typeface loadRobotoTypeface(Context context, int typefaceValue) {
        if (typefaceValue != 0) {
            if (TypefaceCache.regularTypeface == null)
                TypefaceCache.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            return TypefaceCache.regularTypeface;
        } else {
            if (TypefaceCache.blackTypeface == null)
                TypefaceCache.blackTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
            return TypefaceCache.blackTypeface;
        }
    }

}
