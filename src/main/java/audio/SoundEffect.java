package audio;

import android.content.res.AssetFileDescriptor;

/**
 * A sample loaded into the SoundPool, played as a positional voice through its SoundManager.
 */
public final class SoundEffect {
    public AssetFileDescriptor descriptor;
    public int soundId;
    public SoundManager soundManager;
    public String name;
    public int priority;
    /** Length in milliseconds. */
    public long duration;

    public SoundEffect(AssetFileDescriptor descriptor, int soundId, SoundManager soundManager) {
        this.descriptor = descriptor;
        this.soundId = soundId;
        this.soundManager = soundManager;
    }

    public Effect play(float volume, float x, float y, float z) {
        return soundManager.playSound(this, 1f, volume, false, x, y, z);
    }
}
