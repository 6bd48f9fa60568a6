package a.a.a;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * flatbuffers-java's Table under the obfuscated names the schema files call.
 */
public class c extends Table {
    protected int a_5;
    protected ByteBuffer b;

    protected int a(int vtableOffset) { return __offset(vtableOffset); }

    protected void a(int i, ByteBuffer byteBuffer) {
        __reset(i, byteBuffer);
        a_5 = bb_pos;
        b = bb;
    }

    protected String b(int offset) { return __string(offset); }
}
