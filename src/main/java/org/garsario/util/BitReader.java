package org.garsario.util;

/**
 * 比特读取实现
 * 封装成读取 bit 位置的对象
 * 封装成读取 bit 的方式
 */
public class BitReader {
    // 引用数组缓存数据
    private final byte[] buffer;
    // 位置
    private int pos;

    public BitReader(byte[] buffer) {
        this.buffer = buffer;
        this.pos = 0;
    }

    /**
     * 读取多个比特位数据
     *
     * @param bitCount 读取比特位的数量
     */
    public int readBits(int bitCount) {
        // A count of 32 can set the sign bit and return a negative int; a count of zero or less
        // returns 0.
        if (bitCount > 32) {
            throw new IllegalArgumentException("Maximum number of bits that can be read at once is 32.");
        }
        int value = 0;
        for (int i = 0; i < bitCount; i++) {
            if (readBit() == 1) {
                // Bits fill from the most significant end, so reading 1, 0, 1 with bitCount 3
                // gives 0b101 = 5.
                value |= (1 << (bitCount - 1 - i));
            }
        }
        return value;
    }

    public int readBit() {
        //当前 bit 所在的字节
        int bytePosition = pos / 8;
        //当前 bit 在字节内的位置
        int bitPosition = pos % 8;
        //通过移位和与运算计算出当前 bit 的值
        int bit = (buffer[bytePosition] >> (7 - bitPosition)) & 1;
        //更新当前 bit 的位置
        pos++;
        return bit;
    }

    //是否还有未读取的比特位
    public boolean hasMoreBits() {
        return pos < buffer.length * 8;
    }
}
