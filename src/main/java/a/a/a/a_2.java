package a.a.a;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * flatbuffers-java's FlatBufferBuilder under the obfuscated names the schema files call.
 */
public class a_2 extends FlatBufferBuilder {
    public void g(int numFields) { startTable(numFields); }
    public int a() { return endTable(); }
    public void a(int o, int x, int d) { addInt(o, x, d); }
    public void b(int o, int x, int d) { addOffset(o, x, d); }
    public void c(int elemSize, int numElems, int alignment) { startVector(elemSize, numElems, alignment); }
    public void a(int o, long x, long d) { addLong(o, x, d); }
    public void a(int o, float x, double d) { addFloat(o, x, d); }
    public void a(int o, byte x, int d) { addByte(o, x, d); }
    public void a(int o, boolean x, boolean d) { addBoolean(o, x, d); }
    public void a(int size, int additionalBytes) { prep(size, additionalBytes); }
    public void e(int x) { putInt(x); }
    public int e() { return offset(); }
}
