package audio;

/**
 * Base of the sounds ResourceManager.loadSound keeps by file name.
 */
public abstract class AudioGroup {
}
