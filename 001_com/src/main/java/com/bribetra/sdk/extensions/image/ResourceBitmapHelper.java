package com.bribetra.sdk.extensions.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bribetra.sdk.util.ContextHolder;
import com.adobe.fre.FREContext;
import com.vungle.publisher.image.BitmapFactory;

/**
 * Makes the Vungle {@link BitmapFactory} that loads images from the drawable resources of the ANE.
 */
public final class ResourceBitmapHelper {

    private final int bitmapDensity = 330;

    public BitmapFactory bitmapFactory(final FREContext freContext) {
        ContextHolder.setContext(freContext.getActivity());
        return new BitmapFactory() {
            /**
             * @param filename the image filename, resolved as the drawable resource of the same name without ".png"
             * @return the decoded {@link android.graphics.Bitmap}, or null if the resource could not be loaded
             */
            @Override
            public final Bitmap getBitmap(String filename) {
                Bitmap bitmap = null;
                try {
                    Context androidContext = ContextHolder.getContext();
                    // "banner.png" becomes "drawable.banner"; replace strips every ".png" occurrence, not
                    // just the suffix.
                    String imageResource = "drawable." + filename.replace(".png", "");
                    int imageId = freContext.getResourceId(imageResource);
                    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                    options.inDensity = bitmapDensity;
                    // The target density follows the screen density: on a 2.0 screen, 330 × 2.0 = 660, so
                    // the bitmap decodes at twice its size.
                    options.inTargetDensity = (int) (options.inDensity
                            * androidContext.getResources().getDisplayMetrics().density);
                    bitmap = android.graphics.BitmapFactory
                            .decodeResource(androidContext.getResources(), imageId, options);
                } catch (Exception e) {
                    Log.e("VungleAir", "error resolving image resource", e);
                }
                return bitmap;
            }
        };
    }

}
