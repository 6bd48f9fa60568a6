/*
 * Adds nothing to AudioDecoder and inherits all configuring, decoding and teardown unchanged.
 */
package app.audio.decode;

public class AacDecoder extends AudioDecoder {
}
