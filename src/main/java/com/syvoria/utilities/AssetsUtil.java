package com.syvoria.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.Locale;

/**
 * Works out asset types and local file paths of files picked or shared from other apps.
 */
public final class AssetsUtil {

    private AssetsUtil() {
    }

    /**
     * Type from the MIME type the content resolver reports; unknown types are documents.
     */
    public static AssetType getAssetType(Context context, Uri uri) {
        return getAssetTypeFromMimeType(context.getContentResolver().getType(uri));
    }

    /**
     * Type from the file extension, e.g. "a.jpg" is an image; unknown extensions are documents.
     */
    public static AssetType getAssetType(String filePath) {
        String extension = getExtension(filePath);
        String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return getAssetTypeFromMimeType(mimeType);
    }

    private static AssetType getAssetTypeFromMimeType(String mimeType) {
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                return AssetType.Image;
            } else if (mimeType.startsWith("video/")) {
                return AssetType.Video;
            } else if (mimeType.startsWith("audio/")) {
                return AssetType.Audio;
            }
        }
        return AssetType.Document;
    }

    /**
     * A file:// uri gives its path; a content:// uri is looked up in the DATA column of the
     * MediaStore table of the asset type. Null when the uri has no local file (e.g. a remote
     * library).
     */
    public static String getRealPathFromURI(Context context, AssetType assetType, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        String column = getDataColumn(assetType);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            // the provider does not know the DATA column: no local file
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String getDataColumn(AssetType assetType) {
        switch (assetType) {
            case Image:
                return MediaStore.Images.Media.DATA;
            case Video:
                return MediaStore.Video.Media.DATA;
            case Audio:
                return MediaStore.Audio.Media.DATA;
            default:
                return MediaStore.Files.FileColumns.DATA;
        }
    }

    /**
     * True when the path's extension (case ignored) is one of R.array.supported_file_extensions;
     * entries may be written with or without the leading dot.
     */
    public static boolean isUriSupported(Context context, String path) {
        String extension = getExtension(path);
        if (extension == null) {
            return false;
        }

        for (String supported : context.getResources().getStringArray(R.array.supported_file_extensions)) {
            String supportedExtension = supported.trim().toLowerCase(Locale.US);
            if (supportedExtension.startsWith(".")) {
                supportedExtension = supportedExtension.substring(1);
            }
            if (supportedExtension.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lower-case extension without the dot, or null when the file name has none.
     */
    private static String getExtension(String path) {
        if (path == null) {
            return null;
        }

        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
