/*
 * Plays positional sound through a shared SoundPool with a fixed table of Effect slots, plus one
 * MediaPlayer for music, all reached through getInstance. The instance's own x, y and z are the
 * listener position, and updateListener derives left and right ear points from the listener's
 * direction. playSound claims a slot, evicting a lower-priority voice if needed, and starts the
 * sample. The static update runs once per frame. It advances the clock, ends expired one-shots,
 * sets each voice's left and right volume from ear distance and direction, and applies the global
 * fade to music and effects.
 */
package audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.assets.Screen;
import app.geom.NormalizableVector3;
import app.geom.TrigTable;
import app.geom.Vector3;
import app.layout.Camera;
import app.layout.SceneNode;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

public final class SoundManager extends Vector3 {
    public static Effect[] effects;

    public static SoundPool soundPool;
    public static MediaPlayer musicPlayer;

    public static SoundManager instance;

    /**
     * Scales only the music volume in update; effects ignore it.
     */
    public static float masterVolume = 1;
    /**
     * Kept in 0 to 1 by update, where 0 is full volume and 1 is silence.
     */
    public static float fadeValue = 0;

    public HashMap<AssetFileDescriptor, SoundEffect> soundCache = new HashMap<>();
    public boolean enabled = true;
    public boolean soundEffectsOn = true;
    public boolean musicOn = true;
    /**
     * Distance at which sound reaches zero; volume falls linearly from the listener out to this
     * distance. invRange must stay equal to 1/range, and the constructor and setRange set both
     * together.
     */
    public static float range = Screen.soundRange;
    public static float invRange = 1f / range;
    /**
     * Seconds a full fade takes. At 30 fps each update moves fadeValue by 1/90.
     */
    public static float fadeRate = 3;

    /**
     * Seconds elapsed, advanced by 1/frameRate per update. Effect start times and durations are
     * compared against it.
     */
    public static double clock = 0;

    public static final NormalizableVector3 listenerMatrix = new NormalizableVector3();
    public static final NormalizableVector3 leftEar = new NormalizableVector3();
    public static final NormalizableVector3 rightEar = new NormalizableVector3();
    public static final NormalizableVector3 tempMatrix = new NormalizableVector3();

    public static final Vector3 leftEarPos = new Vector3();
    public static final Vector3 rightEarPos = new Vector3();

    /**
     * Returned instead of a real slot when a sound can't play, so playSound never returns null.
     */
    public Effect fallbackEffect = new Effect();

    /**
     * When true, update fades out; when false, it fades back in. playMusic clears it.
     */
    public static boolean fading = false;

    public SoundManager(int numChannels, int streamType) {
        range = Screen.soundRange;
        invRange = 1f / range;
        effects = new Effect[numChannels];
        for (int i = 0; i < numChannels; i++) {
            effects[i] = new Effect();
            // Slots start with stream ids 1 to n; playSound replaces each with the id SoundPool
            // returns.
            effects[i].setStreamId(i + 1);
        }
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(streamType)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(numChannels)
                .setAudioAttributes(attrs)
                .build();
        musicPlayer = new MediaPlayer();
    }

    public static void update() {
        clock += 1f / Screen.frameRate;
        if (fading)
            fadeValue = fadeValue + 1f / (Screen.frameRate * fadeRate);
        else
            fadeValue -= 1f / (Screen.frameRate * fadeRate);
        fadeValue = TrigTable.clamp01(fadeValue);
        float remaining = 1 - fadeValue;
        float musicFade = TrigTable.clamp01(masterVolume * 1.0f * remaining);
        float soundFade = TrigTable.clamp01(remaining * 1.0f);
        // Music volume is only set while some fade is applied, and the player is stopped once
        // fully silent.
        if (musicPlayer.isPlaying() && remaining < 1) {
            musicPlayer.setVolume(musicFade, musicFade);
            if (remaining == 0)
                musicPlayer.stop();
        }
        int length = effects.length;
        for (int i = 0; i < length; i++) {
            Effect effect = effects[i];
            if (effect != null && effect.streamId >= 0 && effect.playing) {
                // A non-looping effect is marked not playing once its end time has passed, which
                // lets findFreeSlot hand its slot out again. From then on it gets no further
                // volume update.
                if (!effect.looping) {
                    // The end test compares seconds on clock with the duration stored by
                    // playSound, which is truncated to a whole number.
                    boolean stopped = (effect.startTime + effect.duration < clock);
                    if (stopped) {
                        effect.playing = false;
                        continue;
                    }
                }
                float rightDist;
                float leftDist;
                // Finished effects keep the last volume they were given.
                if (!effect.finished) {
                    // An effect attached to a node follows the node's current position; otherwise
                    // the coordinates stored by playSound are used.
                    if (effect.node != null) {
                        rightDist = rightEarPos.distanceToPoint(effect.node);
                        leftDist = leftEarPos.distanceToPoint(effect.node);
                        Vector3 nodePosition = NormalizableVector3.temp;
                        nodePosition.x = effect.node.posX;
                        nodePosition.y = effect.node.posY;
                        nodePosition.z = effect.node.posZ;
                        tempMatrix.setDifference(nodePosition, instance);
                    } else {
                        rightDist = rightEarPos.distanceTo(effect);
                        leftDist = leftEarPos.distanceTo(effect);
                        tempMatrix.setDifference(effect, instance);
                    }
                    tempMatrix.normalize();
                    // The dot product of each ear direction with the unit direction to the source
                    // maps -1..1 to 0..1, and pan only varies gain between 80% and 100%. Distance
                    // does most of the work: with range 15, a source 5 units from the left ear
                    // gives leftVol 1 - 5/15 ≈ 0.67.
                    float rightPan = (rightEar.dot(tempMatrix) + 1) * 0.5f;
                    float leftPan = (leftEar.dot(tempMatrix) + 1) * 0.5f;
                    float leftVol = TrigTable.clamp01(1 - leftDist * invRange);
                    float rightVol = TrigTable.clamp01(1 - rightDist * invRange);
                    float leftFinal = (0.8f + 0.2f * leftPan) * effect.volume * leftVol * soundFade;
                    float rightFinal = (0.8f + 0.2f * rightPan) * effect.volume * rightVol * soundFade;
                    // the ear rotated by +85 degrees feeds the first channel
                    soundPool.setVolume(effect.streamId, rightFinal, leftFinal);
                }
            }
        }
    }

    /**
     * Sets the range to 15 in place of Screen.soundRange, keeping invRange consistent.
     */
    public static void setRange() {
        range = 15;
        invRange = 1f / 15;
    }

    /**
     * Created on the first call, using the stream count and content type from Screen. instance is
     * assigned before updateListener runs, because updateListener copies the ear positions from
     * instance.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager(Screen.maxStreams, Screen.contentType);
            instance.updateListener(new Camera(0));
        }
        return instance;
    }

    /**
     * Returns the first idle slot. If all are playing, it evicts the slot with the lowest priority
     * strictly below the request, or returns -1 if none is lower. For slots with priorities 5, 2
     * and 3 and a request of 4, slot 1 is evicted.
     */
    public final int findFreeSlot(int priority) {
        int selectedIdx = -1;
        int weakestPriority = priority;
        int length = effects.length;
        for (int i = 0; i < length; i++) {
            if (effects[i] != null) {
                Effect effect = effects[i];
                if (!effect.playing) {
                    return i;
                }
                if (effect.priority < weakestPriority) {
                    weakestPriority = effect.priority;
                    selectedIdx = i;
                }
            }
        }
        if (selectedIdx > -1) {
            stopVoice(effects[selectedIdx]);
            return selectedIdx;
        }
        return -1;
    }

    /**
     * After stopping the stream, it clears the first slot with the same stream id (or
     * fallbackEffect if none has it) and then the given effect, leaving both with id 0 and not
     * playing.
     */
    public final void stopVoice(Effect effect) {
        soundPool.stop(effect.streamId);
        int streamId = effect.streamId;
        Effect found = fallbackEffect;
        for (int i = 0; i < effects.length; i++) {
            Effect candidate = effects[i];
            if (candidate.streamId == streamId) {
                found = candidate;
                break;
            }
        }
        found.playing = false;
        found.setStreamId(0);
        effect.playing = false;
        effect.setStreamId(0);
    }

    public final Effect playSound(SoundEffect sound, float pitch, float volume, boolean looping, float x, float y, float z) {
        try {
            if (!enabled || !soundEffectsOn)
                return fallbackEffect;
            // The starting volume uses distance from the listener centre, clamped to 0..1; update
            // later refines it per ear. With the listener at the origin and range 15, a sound at
            // (9, 0, 12) is 15 away and starts silent.
            float dx = this.x - x;
            float dy = this.y - y;
            float dz = this.z - z;
            float falloff = 1 - (float) Math.sqrt(dz * dz + (dy * dy + dx * dx)) / range;
            if (falloff < 0)
                falloff = 0;
            if (falloff > 1)
                falloff = 1;
            float scaledVolume = falloff * volume;
            int slot = findFreeSlot(sound.priority);
            if (slot < 0 || slot >= effects.length)
                return fallbackEffect;
            // A loop value of -1 repeats forever and 0 plays once.
            int streamId = soundPool.play(sound.soundId, 1.0f * scaledVolume, 1.0f * scaledVolume, sound.priority, looping ? -1 : 0, pitch);
            Effect effect = effects[slot];
            effect.setStreamId(streamId);
            effect.node = null;
            // volume is stored unscaled so update can apply distance itself each frame.
            effect.volume = volume;
            effect.priority = sound.priority;
            effect.startTime = clock;
            // For example, a sound duration of 1500 at pitch 2 gives (long) 0.75 = 0.
            effect.duration = (long) (sound.duration / 1000f / pitch);
            effect.looping = looping;
            effect.finished = false;
            effect.set(x, y, z);
            effect.playing = true;
            return effect;
        } catch (Exception ex) {
            ex.printStackTrace();
            return fallbackEffect;
        }
    }

    /**
     * Starts a fade-out from full volume. A call made while already fading out is ignored, so the
     * fade is not restarted.
     */
    public static void resetFade() {
        if (fading)
            return;
        fadeValue = 0;
        fading = true;
    }

    /**
     * The ears are the unit direction rotated by plus and minus 85 degrees about Y, added to the
     * listener position. The ear positions are copied from instance rather than this, so instance
     * must already be set.
     */
    public final void updateListener(SceneNode node) {
        x = node.posX;
        y = node.posY;
        z = node.posZ;
        listenerMatrix.set(node.dirX, node.dirY, node.dirZ);
        listenerMatrix.normalize();
        listenerMatrix.rotateYInto(85, rightEar);
        listenerMatrix.rotateYInto(-85, leftEar);
        rightEarPos.copyFrom(instance);
        rightEarPos.add(rightEar);
        leftEarPos.copyFrom(instance);
        leftEarPos.add(leftEar);
    }

    public final void playMusic(AudioSource source, float volume, boolean loop) {
        if (!enabled)
            return;
        if (!musicOn)
            return;
        // Starting music cancels any fade, which also brings effects back to full volume.
        fading = false;
        fadeValue = 0;
        try {
            // reset lets the single player be reused. source.file is used only when there is no
            // asset descriptor.
            musicPlayer.reset();
            if (source.descriptor == null)
                musicPlayer.setDataSource(source.file.getAbsolutePath());
            else {
                FileDescriptor fd = source.descriptor.getFileDescriptor();
                musicPlayer.setDataSource(fd, source.descriptor.getStartOffset(),
                        source.descriptor.getLength());
            }
            musicPlayer.setVolume(volume, volume);
            musicPlayer.prepare();
            musicPlayer.setLooping(loop);
        } catch (IOException ex) {
            // If setup fails, the player is left unstarted.
            ex.printStackTrace();
            return;
        }
        musicPlayer.start();
    }
}
