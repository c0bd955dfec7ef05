package audio;

import app.geom.Vector3;
import app.layout.SceneNode;

/**
 * One voice slot of the SoundPool: the position it plays at (or the node it follows) and its
 * state. SoundManager.playSound hands it out as the handle of a playing sound.
 */
public final class Effect extends Vector3 {
    /** SoundPool stream id; 0 marks an unassigned slot. */
    public int streamId;
    public boolean playing;
    public boolean looping;
    public boolean finished;
    /** SoundManager.clock, in seconds, when the voice started. */
    public double startTime;
    public long duration;
    public SceneNode node;
    public float volume;
    public int priority;

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
