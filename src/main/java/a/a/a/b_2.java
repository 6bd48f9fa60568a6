package a.a.a;

import com.google.flatbuffers.Struct;

/**
 * flatbuffers-java's Struct under its obfuscated name.
 */
public class b_2 extends Struct {
}
