package flat.buffer.builder;

/**
 * The FlatBufferBuilder DefaultProtocolBuilder writes its messages with.
 */
public class PacketWriter extends a.a.a.a_2 {
}
