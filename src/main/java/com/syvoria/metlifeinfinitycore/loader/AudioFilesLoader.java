/*
 * Builds the recording list for the loader framework by scanning one media directory for ".m4a"
 * files on a background thread. Each file becomes an AudioFile. When the name ends in a timestamp,
 * the stamp moves into recordedAt and the rest becomes the shown name. Otherwise the full file
 * name is kept. A missing or unreadable directory gives an empty list rather than null.
 */
package com.syvoria.metlifeinfinitycore.loader;

import android.content.Context;

import com.syvoria.utilities.LocaleUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AudioFilesLoader extends SingleDataInstanceAsyncTaskLoader<List<AudioFile>> {

    private final Context mContext;
    private final File mMediaDir;
    private final SimpleDateFormat mDateFormat;

    /**
     * Only the extension is checked, so matching is case-sensitive and subdirectories named
     * "*.m4a" also pass.
     */
    private FileFilter mFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(".m4a");
        }
    };

    public AudioFilesLoader(Context context, File mediaDir) {
		super(context);
	    mContext = context;
        mMediaDir = mediaDir;
        // Locale.US keeps digit parsing of the stamp independent of the device locale.
        mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
	}

	@Override
	public List<AudioFile> loadInBackground() {
        List<AudioFile> audioFiles = new ArrayList<>();

        // listFiles returns null when the path is not a readable directory; that case and an empty
        // array both fall through to the empty list.
        File[] files = mMediaDir.listFiles(mFileFilter);

        if (files != null && files.length != 0) {
            // File comparison is by path, so this orders names descending (Z before A); names
            // sharing a prefix then run newest stamp first.
            Arrays.sort(files, Collections.<File>reverseOrder());

            for (File file : files) {
                AudioFile audioFile = new AudioFile();
                audioFile.file = file;
                String fileName = file.getName();

                // A stamp needs 19 trailing characters: 15 for yyyyMMdd_HHmmss plus 4 for ".m4a".
                if (fileName.length() > 20) {
                    // For "My_talk_" + stamp + ".m4a" this takes the 15 stamp characters between
                    // the prefix and the extension.
                    String potentaillDate = fileName.substring(fileName.length() - 19, fileName.length() - 4);
                    try {
                        Date recordedAt = mDateFormat.parse(potentaillDate);
                        audioFile.recordedAt = LocaleUtil.formatFullDate(recordedAt);
                        // Keeps everything before the stamp, its trailing separator included, so
                        // "My_talk_" becomes "My talk ".
                        fileName = fileName.substring(0, fileName.length() - 19).replace("_", " ");
                    } catch (ParseException e) {
                        // not a timestamped recording, keep the plain file name
                    }
                }
                audioFile.name = fileName;
                audioFiles.add(audioFile);
            }
        }

        return audioFiles;
	}

	@Override
	public void deliverResult(List<AudioFile> data) {
		super.deliverResult(data);
	}
}
