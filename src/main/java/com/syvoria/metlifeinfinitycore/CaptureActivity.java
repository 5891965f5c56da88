/*
 * Launches a capture tool for the requested asset type and turns its result into a file path for
 * the caller. Images and documents go to the system camera with a file from IFileHandler as the
 * output target, video goes to the system recorder, and audio goes to CaptureAudioActivity.
 * onSaveInstanceState, onCreate and onStart share the mIsCaptureReEntry flag so that the capture
 * starts only on the first onStart. onActivityResult compresses captured photos and resolves video
 * Uris to paths. Depending on the load mode, it then returns the path, opens EditAssetActivity, or
 * relays that screen's result back to the caller.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.syvoria.android.BitmapUtils;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.NavigationUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Define photo capturing activity
 */
public class CaptureActivity extends ActivityBase {
    /**
     * Supplied by Guice injection. Creates the destination file for the captured photo and the one
     * for its compressed copy.
     */
    @Inject
    private IFileHandler mFileHandler;

    /**
     * True once the capture tool has been launched, so later onStart calls, such as the one when
     * returning from the camera, do not launch it again.
     */
    private boolean mIsCaptureReEntry = false;
    private AssetLoadMode mAssetLoadMode;
    /**
     * Path of the camera's output file for photos. It is overwritten with the resolved path when a
     * video is recorded.
     */
    private String mPhotoFilePath;
    private AssetType mAssetType;
    private long mAssetId;
    private long mCollectionId;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptureReEntry", true);
        }
    }

    /**
     * Check if the device has captureBug
     */
    public boolean hasImageCaptureBug() {
        final ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
                + android.os.Build.DEVICE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag written by onSaveInstanceState. A fresh start has no saved state and
        // therefore launches the capture.
        if (savedInstanceState != null) {
            mIsCaptureReEntry = savedInstanceState.getBoolean("CaptureReEntry", false);
        } else {
            mIsCaptureReEntry = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AutoTagLogger.v("----------------------onStart");
        // The extras are re-read on every start. The AssetType extra must name an AssetType
        // constant, or valueOf throws.
        final Bundle bundle = getIntent().getExtras();
        mAssetType = AssetType.valueOf(bundle.getString("AssetType"));
        mAssetId = 0;

        if (bundle.containsKey("AssetLoadMode")) {
            mAssetLoadMode = AssetLoadMode.valueOf(bundle.getString("AssetLoadMode"));

            if (mAssetLoadMode == AssetLoadMode.AssetReload) {
                mAssetId = bundle.getLong("AssetId");
            }
        } else {
            // Use initial asset load by default
            mAssetLoadMode = AssetLoadMode.InitialAssetLoad;
        }

        mCollectionId = bundle.getLong("CollectionId", 0L);
        // Start the capture only once, not again when the activity is re-entered
        if (!mIsCaptureReEntry) {
            // Set before launching, so the onStart that follows the capture app's return skips
            // this block.
            mIsCaptureReEntry = true;

            switch (mAssetType) {
                case Image:
                case Document:
                    // Start taking a picture.
                    final File photoImageFile = mFileHandler.createImageFilePath(mAssetType);
                    mPhotoFilePath = photoImageFile.getAbsolutePath();

                    final boolean useCustomPhotoCaptureActivity = false;

                    if (useCustomPhotoCaptureActivity) {
                        NavigationUtil.navigateToActivityForResult(this,
                                CapturePhotoActivity.createOpeningIntent(this, mPhotoFilePath),
                                Globals.TAKE_PICTURE_ACTIVITY);
                    } else {
                        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (hasImageCaptureBug()) {
                            AutoTagLogger.v("-------------------hasImageCaptureBug ");
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File("/sdcard/tmp")));
                        } else {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoImageFile));

                        NavigationUtil.navigateToActivityForResult(this,
                                takePictureIntent, Globals.TAKE_PICTURE_ACTIVITY);
                    }
                    break;
                case Video:
                    final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // 0 requests the lower of the MediaStore video quality levels.
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    NavigationUtil.navigateToActivityForResult(this, takeVideoIntent, Globals.TAKE_VIDEO_ACTIVITY);
                    break;
                case Audio:
                    // Record Audio files.
                    NavigationUtil.navigateToActivityForResult(this,
                            CaptureAudioActivity.createOpeningIntent(this),
                            Globals.RECORD_AUDIO_ACTIVITY);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Do following in order to ensure everything related to Locale to be
        // reset at each activity back from other activities
        mLocaleUtil.resetLocaleSettings();

        switch (requestCode) {
            case Globals.TAKE_PICTURE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // mPhotoFilePath is set only by the image branch of onStart and is not saved
                    // in the instance state. It is therefore null when this instance did not
                    // launch the camera itself.
                    if (mPhotoFilePath == null) {
                        ToastNotification
                                .showNotification(R.string.camera_not_supported);
                        returnToCallingActivity(RESULT_CANCELED);
                        break;
                    }

                    // If photo file path is available, proceed with the new
                    // activity
                    final String compressedPath = tryCompressImage(mPhotoFilePath);
                    // Each mode either hands the path back or opens EditAssetActivity with a null
                    // asset id and waits for its result. InitialAssetLoad has no case here and
                    // does nothing.
                    switch (mAssetLoadMode) {
                        case AssetReload:
                            returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
                                    compressedPath));
                            break;
                        case NewAssetLoad:
                            final Intent intent = EditAssetActivity.createOpeningIntent(this, mAssetLoadMode, compressedPath,
                                    mAssetType, mCollectionId, null);
                            NavigationUtil.navigateToActivityForResult(this, intent, Globals.EDIT_ASSET_DATA_ACTIVITY);
                            break;
                        case DesignateAssetLoad:
                            returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
                                    compressedPath));
                            break;
                    }
                    break;

                } else {
                    returnToCallingActivity(RESULT_CANCELED);
                    break;
                }
            case Globals.TAKE_VIDEO_ACTIVITY:
                if (resultCode == RESULT_OK) {

                    if (data != null && data.getData() != null) {

                        // Get the Uri of the captured video and resolve it to a String path
                        try {
                            final String[] projection = {MediaStore.Video.Media.DATA};
                            // Looks up the recorded video's file path through the MediaStore DATA
                            // column of its content Uri. Any failure, such as an empty cursor or a
                            // missing column, cancels back to the caller.
                            Cursor cursor = managedQuery(data.getData(), projection, null, null, null);
                            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                            cursor.moveToFirst();
                            mPhotoFilePath = cursor.getString(column_index_data);
                        } catch (final Exception ex) {
                            returnToCallingActivity(RESULT_CANCELED);
                            break;
                        }
                    } else {
                        // Without a returned Uri the video cannot be located, so the caller is
                        // cancelled and told the camera is unsupported.
                        returnToCallingActivity(RESULT_CANCELED);
                        ToastNotification.showNotification(R.string.camera_not_supported);
                        break;
                    }

                    // If video file path is available, proceed with the new activity


                    switch (mAssetLoadMode) {
                        case AssetReload:
                            returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
                                    mPhotoFilePath));
                            break;
                        case NewAssetLoad:
                            final Intent intent = EditAssetActivity.createOpeningIntent(this, mAssetLoadMode, mPhotoFilePath,
                                    mAssetType, mCollectionId, null);
                            NavigationUtil.navigateToActivityForResult(this, intent, Globals.EDIT_ASSET_DATA_ACTIVITY);
                            break;
                        case DesignateAssetLoad:
                            returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
                                    mPhotoFilePath));
                            break;
                    }
                    break;

                } else {
                    returnToCallingActivity(RESULT_CANCELED);
                    break;
                }
            case Globals.RECORD_AUDIO_ACTIVITY:
                if (resultCode == RESULT_OK) {

                    // CaptureAudioActivity reports the recording as a FilePath extra, and a
                    // missing path cancels. Only AssetReload and NewAssetLoad act on the
                    // recording.
                    final String mediaFilePath = data.getStringExtra("FilePath");
                    if (mediaFilePath != null) {
                        switch (mAssetLoadMode) {
                            case AssetReload:
                                returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
                                        mediaFilePath));
                                break;
                            case NewAssetLoad:
                                final Intent intent = EditAssetActivity.createOpeningIntent(this, mAssetLoadMode, mediaFilePath,
                                        mAssetType, mCollectionId, null);
                                NavigationUtil.navigateToActivityForResult(this, intent, Globals.EDIT_ASSET_DATA_ACTIVITY);
                                break;
                        }
                    } else {
                        returnToCallingActivity(RESULT_CANCELED);
                    }
                } else {
                    returnToCallingActivity(RESULT_CANCELED);
                }
                break;
            case Globals.EDIT_ASSET_DATA_ACTIVITY:
                // Passes the edit screen's result code through to the caller unchanged.
                returnToCallingActivity(resultCode);
                break;
            default:
                // Only request codes not handled above reach the base class handler.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Starts from the original path so that it is returned if compressImage throws. compressImage
     * catches file I/O errors itself and returns an empty string in that case, so only other
     * exceptions reach this fallback.
     */
    private String tryCompressImage(final String fullSizePath) {
        String compressedPath = fullSizePath;

        try {
            compressedPath = compressImage(fullSizePath, 70);
        } catch (final Exception ex) {
            // Keep the original path if compression fails
        }
        return compressedPath;
    }

    /**
     * Decodes the photo with its orientation corrected, passing getScreenMaxSize as the target
     * size. It writes the image as JPEG at the given quality into a new image file from
     * IFileHandler, so a compression of 70 means quality 70 on JPEG's 0 to 100 scale.
     */
    private String compressImage(final String path, final int compression) {
        FileOutputStream thumbOut;
        String toReturn = "";
        try {
            final int fullSize = BitmapUtils.getScreenMaxSize(this);
            final File thumbFile = mFileHandler.createImageFilePath(AssetType.Image);
            thumbOut = new FileOutputStream(thumbFile);
            final Bitmap thumbBmp = BitmapUtils.getCorrectlyOrientedImage(this, path, fullSize);
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, compression, thumbOut);
            toReturn = thumbFile.getAbsolutePath();

            // Once the copy is written, the original full-size file is deleted so that only the
            // returned file remains. A failed delete or a missing file is only logged.
            final File assetFile = new File(path);
            if (assetFile.exists()) {
                final boolean delete = assetFile.delete();
                if (!delete) {
                    AutoTagLogger.d("Can't delete uploaded file");
                } else {
                    assetFile.deleteOnExit();
                }
            } else {
                AutoTagLogger.d("Uploaded file not exists");
            }
        } catch (final FileNotFoundException ex) {
            AutoTagLogger.e(ex.getMessage());
        } catch (final IOException ex) {
            AutoTagLogger.e(ex.getMessage());
        }
        return toReturn;
    }
}
