/*
 * Wraps an asset in a LoadingLayout.IBitmapSource whose two methods fetch its image through
 * ImageCache and pair each bitmap with the asset's file id. The asset's status string is mapped to
 * an EItemActiveStateType. The flag picks thumbnail or full size for both methods.
 */
package com.syvoria.metlifeinfinitycore.adapter.assets;

import android.graphics.Bitmap;

import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import org.javatuples.Pair;

public class AssetsAdapterHelper {

    /**
     * The returned source reads the asset's fields each time one of its methods is called, not
     * when the source is built.
     */
    public static LoadingLayout.IBitmapSource getBitmapSource(final AssetBrief asset, final boolean loadThumbnail) {
        LoadingLayout.IBitmapSource bitmapSource = new LoadingLayout.IBitmapSource() {
            @Override
            public Pair<Long, Bitmap> getBitmap() throws Exception {
                String assetStatus = asset.getStatus();
                EItemActiveStateType itemState = EItemActiveStateType.fromString(assetStatus);
                return new Pair<Long, Bitmap>(asset.getFileId(), ImageCache.getBitmap(asset.getFileId(), asset.getId(), asset.getAssetType(), EEntityType.ASSET, itemState, loadThumbnail ? EItemSizeType.THUMB : EItemSizeType.FULL, loadThumbnail ? asset.getThumbnailUri() : asset.getFullScreenUri(), -1, -1));
            }

            @Override
            public Pair<Long, Bitmap> tryGetBitmap() throws Exception {
                String assetStatus = asset.getStatus();
                EItemActiveStateType itemState = EItemActiveStateType.fromString(assetStatus);
                // Unlike getBitmap, no URI is passed here; only the id, type, state and size
                // identify the image.
                return new Pair<Long, Bitmap>(asset.getFileId(), ImageCache.tryGetBitmap(asset.getFileId(), asset.getId(), asset.getAssetType(), EEntityType.ASSET, itemState, loadThumbnail ? EItemSizeType.THUMB : EItemSizeType.FULL, -1, -1));
            }
        };
        return bitmapSource;
    }
}
