package com.syvoria.metlifeinfinitycore.common.interfaces;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;

/**
 * This interface allows receive and save android and asset related files.
 */
public interface IFileHandler {

    /**
     * Get the audio files directory.
     * In this directory all audio files will be saved.
     *
     * In case the directory is not exist in the external directory,
     * it will be automatically created.
     *
     * @param context Android context
     * @return        File instance pointed to directory for audio files
     */
    public File getMusicDir(Context context);
    /**
     * Format a file path to be used by Android MediaRecorder
     *
     * @param context Android context
     * @return The audio file.
     */
    File createAudioFilePath(Context context);

    /**
     * Create image file path using a naming convention.
     *
     * @param assetType The type of the asset.  Used to apply an additional file name component.
     * @return The image file with the correct, unique name.
     */
    File createImageFilePath(AssetType assetType);

    /**
     * Get the album directory to store the captured images and videos.
     * In case the directory is not exist in the external directory,
     * it will be automatically created.
     *
     * @return File instance pointed to directory to store captured images and videos
     */
    File getAlbumDir();

    /**
     * Interface fields are implicitly public static final. Audio files get this extension, which
     * is the MPEG-4 audio container MediaRecorder can write. Changing it would alter the names of
     * new recordings and could stop existing files with the old extension from being matched.
     */
    String AUDIO_FILE_SUFFIX = ".m4a";
}
