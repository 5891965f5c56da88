/*
 * Queries the media store for DCIM images or, for any other asset type, DCIM videos. It returns a
 * cursor of ID and file path, newest ID first. The loader base delivers that cursor as its single
 * result.
 */
package com.syvoria.metlifeinfinitycore.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class GalleryImagesLoader extends SingleDataInstanceAsyncTaskLoader<Cursor> {
    private AssetType mAssetType;

    public GalleryImagesLoader(Context context, AssetType assetType) {
		super(context);
        mAssetType = assetType;
	}

	@Override
	public Cursor loadInBackground() {
        Cursor cursor;
        // Only AssetType.Image takes this branch; Video, Audio and every other value query the
        // video table.
        if (mAssetType == AssetType.Image) {
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The LIKE filter keeps rows whose stored path contains "DCIM" anywhere, which selects
            // camera-roll items.
            String selection = MediaStore.Images.Media.DATA + " LIKE \"%DCIM%\"";
            // IDs grow as items are added, so descending ID shows the newest first.
            String sortOrder = MediaStore.Images.Media._ID + " desc";

            cursor = MediaStore.Images.Media.query(getContext().getContentResolver(), uri, projection, selection, sortOrder);
        } else {
            String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Video.Media.DATA + " LIKE \"%DCIM%\"";
            String sortOrder = MediaStore.Video.Media._ID + " desc";

            // The Images helper only forwards the URI it is given, so this still reads the video
            // table; the null is the selection-arguments slot.
            cursor = MediaStore.Images.Media.query(getContext().getContentResolver(), uri, projection, selection, null, sortOrder);
        }

		return cursor;
	}

	@Override
	public void deliverResult(Cursor data) {
		super.deliverResult(data);
	}
}
