/*
 * Contract for objects that can hand back a Bitmap they hold.
 */
package com.syvoria.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
        public Bitmap getBitmap();
    }
