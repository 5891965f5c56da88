/*
 * Static bitmap helpers for thumbnails, previews and masked images. The decoding paths share one
 * pattern: read only the bounds, pick a power-of-two inSampleSize with sampleSize, then decode for
 * real, so large photos need not be loaded at full size. getCorrectlyOrientedImage then finishes
 * with exact scaling and EXIF rotation.
 */
package com.syvoria.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;
import java.io.IOException;

/**
 * Decoding, sampling, cropping, masking and orienting of bitmaps.
 */
public final class BitmapUtils {

    /**
     * Minimum side in pixels for decodeFileForThumbnail. Sampling can leave the result up to
     * nearly twice this size.
     */
    private static final int THUMBNAIL_SIZE = 200;

    private BitmapUtils() {
    }

    /** Keeps src only where mask is opaque (src is stretched over the mask's size). */
    public static Bitmap compositeDrawableWithMask(Resources resources, Bitmap src, Bitmap mask) {
        // The result has the mask's size and src is stretched into it. DST_IN keeps each pixel's
        // colour scaled by the mask's alpha, so transparent areas of the mask come out
        // transparent.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /** Square centre crop; null stays null. */
    public static Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: a 300x200 bitmap gives size 200 at x=50, y=0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    public static Bitmap decodeFileForThumbnail(String path) {
        // The file is read twice: once for its bounds inside decodeInBounds, once to decode it.
        return BitmapFactory.decodeFile(path, decodeInBounds(new File(path), THUMBNAIL_SIZE));
    }

    /** Options to decode the file with the largest power-of-two sampling that keeps both sides >= requiredSize. */
    public static BitmapFactory.Options decodeInBounds(File file, int requiredSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds this call returns no bitmap and only fills outWidth and
        // outHeight. For an unreadable file they are -1, so sampleSize falls back to 1.
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, requiredSize, requiredSize);
        options.inJustDecodeBounds = false;
        return options;
    }

    /** Bitmap of a local upload file: a video frame for videos, else the image sampled to targetSize (-1: full). */
    public static Bitmap getBitmapForLocalFile(String path, AssetType assetType, EItemSizeType sizeType, int targetSize) {
        if (assetType == AssetType.Video) {
            // MINI_KIND for thumbnails and FULL_SCREEN_KIND otherwise; targetSize is not applied
            // to videos.
            return ThumbnailUtils.createVideoThumbnail(path, sizeType == EItemSizeType.THUMB
                    ? MediaStore.Video.Thumbnails.MINI_KIND : MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }
        if (assetType == AssetType.Audio) {
            return null;
        }
        // A zero or negative size, such as -1, decodes at full resolution.
        if (targetSize <= 0) {
            return BitmapFactory.decodeFile(path);
        }
        return BitmapFactory.decodeFile(path, decodeInBounds(new File(path), targetSize));
    }

    /** The image scaled so its longest side is at most maxSize, turned upright by its EXIF orientation. */
    public static Bitmap getCorrectlyOrientedImage(Context context, String path, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        // The longest side is passed for both arguments, so sampling keeps that side at or above
        // maxSize. Trace: 4000 px with maxSize 1000 gives 2000 (ok), then 1000 (ok), then 500
        // (stop), so sample 4 and 1000 px.
        options.inSampleSize = sampleSize(longest, longest, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only gets within a factor of two, so the matrix finishes the scaling. Example:
        // 3000 px with maxSize 1000 is sampled by 2 to 1500, then scaled by 0.667.
        if (longest > maxSize) {
            float scale = (float) maxSize / longest;
            matrix.postScale(scale, scale);
        }
        // ExifInterface throws IOException for an unreadable file. A missing tag reads as normal,
        // and flipped or transposed orientations fall to default and stay as decoded.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                break;
        }
        // With no scaling and no rotation, the decoded bitmap is returned as is, with no copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made and the returned one is never recycled.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    public static int getScreenMaxSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Longest screen side in pixels, whatever the orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** Largest power of two that keeps width and height at least the required ones (<= 0: no limit). */
    static int sampleSize(int width, int height, int requiredWidth, int requiredHeight) {
        int sample = 1;
        // A non-positive required size means no limit, so the sample stays at 1.
        if (requiredWidth <= 0 || requiredHeight <= 0) {
            return sample;
        }
        // Each doubling must keep both sides at or above the required size. Trace: 4000x3000 for
        // 1000x1000 goes to 2 (2000x1500), then stops because 3000/4 = 750.
        while (width / (sample * 2) >= requiredWidth && height / (sample * 2) >= requiredHeight) {
            sample *= 2;
        }
        return sample;
    }
}
