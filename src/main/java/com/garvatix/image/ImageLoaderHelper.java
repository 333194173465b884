/*
 * Displays remote images into ImageView widgets through the shared Universal Image Loader
 * singleton, with fixed options: power-of-two downsampling, a 300 ms fade-in, a transparent
 * placeholder for empty, loading and failed URIs, and both disk and memory caching.
 */
package com.garvatix.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garvatix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {
    /**
     * One builder feeds both option sets below, and static fields initialize in textual order, so
     * defaultOptions is built before this builder's displayer is swapped for the rounded one.
     */
    private static final DisplayImageOptions.Builder imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false))
            .showImageForEmptyUri(R.drawable.ic_transparent)
            .showImageOnLoading(R.drawable.ic_transparent)
            .showImageOnFail(R.drawable.ic_transparent)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888);

    private static final DisplayImageOptions defaultOptions = imageOptions.build();

    private static final DisplayImageOptions roundedOptions = imageOptions
            .displayer(new RoundedBitmapDisplayer(500)).build();


    public static void displayImage(ImageView v, String requestUrl, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        try {
            imageLoader.displayImage(requestUrl, v, defaultOptions, listener);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Clearing the memory cache frees cached bitmaps after an OutOfMemoryError, but the
            // request itself is not retried here.
            imageLoader.clearMemoryCache();
        }
    }
}
