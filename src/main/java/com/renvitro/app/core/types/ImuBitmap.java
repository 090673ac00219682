/*
 * Pairs a bitmap with an integer quality value, both stored as given.
 */
package com.renvitro.app.core.types;

import android.graphics.Bitmap;

public class ImuBitmap {

    public Bitmap bitmap;
    public int quality;
    
    public ImuBitmap(Bitmap bitmap, int quality) {
        this.bitmap = bitmap;
        this.quality = quality;
    }
}
