// Stand-in for the Vungle publisher SDK's image hook, which no registry serves.
package com.vungle.publisher.image;

import android.graphics.Bitmap;

/** Supplies the SDK's images by file name. */
public interface BitmapFactory {
    Bitmap getBitmap(String filename);
}
