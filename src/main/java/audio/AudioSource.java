package audio;

import android.content.res.AssetFileDescriptor;

import java.io.File;

/**
 * A music file played by SoundManager.playMusic: an asset (descriptor) or, without one, a file.
 */
public final class AudioSource extends AudioGroup {
    public AssetFileDescriptor descriptor;
    public File file;
    public SoundManager soundManager;

    public AudioSource(AssetFileDescriptor descriptor, SoundManager soundManager) {
        this.descriptor = descriptor;
        this.soundManager = soundManager;
    }

    public AudioSource(File file, SoundManager soundManager) {
        this.file = file;
        this.soundManager = soundManager;
    }
}
