/*
 * Plain holder for one listed recording: shown name, backing file, play state and formatted
 * recording time.
 */
package com.syvoria.metlifeinfinitycore.loader;

import java.io.File;

public class AudioFile {
    public String name;
    public File file;
    public boolean isPlaying;
    public String recordedAt;
}
