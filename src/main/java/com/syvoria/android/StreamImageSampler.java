package com.syvoria.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image stream sampled down to a target size. The stream must be marked so that it
 * can be reset after reading the image bounds.
 */
public class StreamImageSampler {

    private final InputStream mInputStream;

    public StreamImageSampler(InputStream inputStream) {
        mInputStream = inputStream;
    }

    /** Returns null when the stream holds no decodable image. */
    public Bitmap doSampling(Point targetSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(mInputStream, null, options);
        mInputStream.reset();
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = targetSize == null ? 1
                : BitmapUtils.sampleSize(options.outWidth, options.outHeight, targetSize.x, targetSize.y);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(mInputStream, null, options);
    }
}
