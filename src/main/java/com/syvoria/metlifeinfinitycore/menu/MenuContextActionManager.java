/*
 * Carries out the "add" menu actions. Collection and file actions start an activity for a result,
 * and the calling context's onActivityResult receives it under the Globals request codes.
 * Designate, picture, video and audio actions open a source-picking dialog that does its own work.
 * The dialog listeners here are empty, so nothing happens on dismissal. Every context passed in
 * must be an Activity wherever it is cast.
 */
package com.syvoria.metlifeinfinitycore.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvoria.metlifeinfinitycore.CameraAssetActivity;
import com.syvoria.metlifeinfinitycore.EditCollectionActivity;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.interfaces.IDialogListener;
import com.syvoria.metlifeinfinitycore.dialog.SelectDesignateSourceDialog;
import com.syvoria.metlifeinfinitycore.dialog.SelectImageSourceDialog;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.NavigationUtil;

public class MenuContextActionManager implements IMenuContextActionManager {
    @Override
    public void addCollection(Context context) {
        // -1L is passed instead of an existing collection id.
        Intent intent = EditCollectionActivity.createOpeningIntent(context, -1L);
        // The cast throws ClassCastException for a non-Activity context, such as an application
        // context.
        NavigationUtil.navigateToActivityForResult((Activity) context, intent, Globals.EDIT_COLLECTION_ACTIVITY);
    }

    @Override
    public void addDesignate(final Context context, Collection currentCollection) {
        // Both listener callbacks are empty, so whatever the user picks is handled entirely inside
        // the dialog.
        new SelectDesignateSourceDialog(context, currentCollection, new IDialogListener() {

            @Override
            public void dialogPositive() {
            }

            @Override
            public void dialogNegative() {
            }
        }).tryShow();
    }

    @Override
    public void addFile(final Context context, Collection currentCollection) {
        // A null collection maps to collection id -1, so files can also be added with no current
        // collection.
        long currentCollectionId = currentCollection != null ? currentCollection.getId() : -1;
        // The result returns under CAMERA_ASSET_ACTIVITY, and the new asset is tied to
        // currentCollectionId or -1.
        Intent intent = CameraAssetActivity.createBrowseForDocumentIntent(
                context, AssetLoadMode.NewAssetLoad, currentCollectionId);
        NavigationUtil.navigateToActivityForResult((Activity) context, intent,
                Globals.CAMERA_ASSET_ACTIVITY);
    }

    @Override
    public void addPicture(final Context context, Collection currentCollection) {
        // Unlike addFile, this requires a non-null collection, since getId() is called directly.
        new SelectImageSourceDialog(context, AssetType.Image, AssetLoadMode.NewAssetLoad, currentCollection.getId(), new IDialogListener() {
            @Override
            public void dialogPositive() {
            }

            @Override
            public void dialogNegative() {
            }
        }).tryShow();
    }

    @Override
    public void addVideo(final Context context, Collection currentCollection) {
        // Shares the picture dialog, switched to video by AssetType.Video; currentCollection must
        // be non-null.
        new SelectImageSourceDialog(context, AssetType.Video, AssetLoadMode.NewAssetLoad, currentCollection.getId(), new IDialogListener() {
            @Override
            public void dialogPositive() {
            }

            @Override
            public void dialogNegative() {
            }
        }).tryShow();
    }

    @Override
    public void addAudio(final Context context, Collection currentCollection) {
        // Audio also goes through SelectImageSourceDialog, with AssetType.Audio; currentCollection
        // must be non-null.
        new SelectImageSourceDialog(context, AssetType.Audio, AssetLoadMode.NewAssetLoad, currentCollection.getId(), new IDialogListener() {
            @Override
            public void dialogPositive() {
            }

            @Override
            public void dialogNegative() {
            }
        }).tryShow();
    }
}
