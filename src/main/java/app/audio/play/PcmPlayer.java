/*
 * Inherits all AudioTrack setup, writing and release from AudioPlayer unchanged.
 */
package app.audio.play;

public class PcmPlayer extends AudioPlayer {



}
