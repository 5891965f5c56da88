/*
 * Builds paths for new media on public external storage, and each directory getter first makes
 * sure its folder exists. New names carry a timestamp with second resolution. Image, video and
 * document names get a counting suffix when that name is already taken.
 */
package com.syvoria.android;

import android.content.Context;
import android.os.Environment;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IFileHandler on the public external storage: recordings go to Music, captured photos and
 * videos to an album named after the app in Pictures.
 */
public class AndroidFileIO implements IFileHandler {

    /**
     * Used only to read the app name that names the album folder.
     */
    private final Context mContext;

    @Inject
    public AndroidFileIO(Context context) {
        mContext = context;
    }

    @Override
    public File getMusicDir(Context context) {
        // Creates the shared Music folder on first use so the recorder can write into it.
        return createdDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
    }

    /** "Infinity_&lt;timestamp&gt;.m4a": EditAssetActivity renames a new note by replacing "Infinity" with its caption. */
    @Override
    public File createAudioFilePath(Context context) {
        return new File(getMusicDir(context), "Infinity_" + timestamp() + AUDIO_FILE_SUFFIX);
    }

    @Override
    public File createImageFilePath(AssetType assetType) {
        // Video gets VID_, Document gets DOC_, and any other type (including null) gets IMG_. Only
        // video ends in .mp4, so documents are saved as .jpg too.
        String prefix = assetType == AssetType.Video ? "VID_" : assetType == AssetType.Document ? "DOC_" : "IMG_";
        String suffix = assetType == AssetType.Video ? ".mp4" : ".jpg";
        String name = prefix + timestamp();
        File file = new File(getAlbumDir(), name + suffix);
        // Counts up from 1 until a free name turns up: when IMG_<ts>.jpg exists it tries
        // IMG_<ts>_1.jpg, then _2, and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(getAlbumDir(), name + "_" + i + suffix);
        }
        return file;
    }

    @Override
    public File getAlbumDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The album folder is named by the app_name string resource.
        return createdDir(new File(pictures, mContext.getString(R.string.app_name)));
    }

    private static File createdDir(File dir) {
        if (!dir.exists()) {
            // Also creates any missing parent folders; the directory is returned either way.
            dir.mkdirs();
        }
        return dir;
    }

    private static String timestamp() {
        // Locale.US keeps the digits ASCII whatever the device locale. A new formatter on each
        // call is needed because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
