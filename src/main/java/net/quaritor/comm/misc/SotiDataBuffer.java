package net.quaritor.comm.misc;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable byte buffer with one position for reading and writing. Numbers are written big-endian;
 * a string is its UTF-8 byte count as an int (-1 for null) followed by the bytes; a nested buffer
 * is its length as an int followed by its bytes.
 */
public class SotiDataBuffer {
    private static final int INITIAL_CAPACITY = 256;
    private static final int NULL_LENGTH = -1;

    private byte[] data;
    private int length;
    private int position;

    public SotiDataBuffer() {
        data = new byte[INITIAL_CAPACITY];
    }

    public void rewind() {
        position = 0;
    }

    public void clear() {
        position = 0;
        length = 0;
    }

    public void setPosition(final int position) {
        if (position < 0 || position > length) {
            throw new IndexOutOfBoundsException(String.format("position %d outside 0..%d", position, length));
        }
        this.position = position;
    }

    /**
     * The backing array; only the first {@link #getLength()} bytes belong to the buffer.
     */
    public byte[] getArray() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public void write(final byte[] bytes, final int offset, final int count) throws IOException {
        ensureCapacity(position + count);
        System.arraycopy(bytes, offset, data, position, count);
        position += count;
        length = Math.max(length, position);
    }

    public void writeByte(final byte value) throws IOException {
        write(new byte[]{value}, 0, 1);
    }

    public void writeInt(final int value) throws IOException {
        write(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value}, 0, 4);
    }

    public void writeUnsignedInt(final long value) throws IOException {
        writeInt((int) (value & 0xFFFFFFFFL));
    }

    public void writeLong(final long value) throws IOException {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public void writeString(final String value) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
        } else {
            final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            write(bytes, 0, bytes.length);
        }
    }

    /**
     * Writes exactly {@code size} UTF-16 chars: the string cut to that size, padded with zero chars.
     */
    public void writeCharArray(final String value, final int size) throws IOException {
        final String text = value == null ? "" : value;
        for (int i = 0; i < size; i++) {
            final char c = i < text.length() ? text.charAt(i) : 0;
            write(new byte[]{(byte) (c >>> 8), (byte) c}, 0, 2);
        }
    }

    public void writeBuffer(final SotiDataBuffer buffer) throws IOException {
        writeInt(buffer.getLength());
        write(buffer.getArray(), 0, buffer.getLength());
    }

    public byte readByte() throws IOException {
        require(1);
        return data[position++];
    }

    public int readInt() throws IOException {
        require(4);
        final int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public long readLong() throws IOException {
        final long high = readInt();
        final long low = readInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    public String readString() throws IOException {
        final int count = readInt();
        if (count == NULL_LENGTH) {
            return null;
        }
        require(count);
        final String value = new String(data, position, count, StandardCharsets.UTF_8);
        position += count;
        return value;
    }

    public SotiDataBuffer readBuffer() throws IOException {
        final int count = readInt();
        require(count);
        final SotiDataBuffer buffer = new SotiDataBuffer();
        buffer.write(data, position, count);
        buffer.rewind();
        position += count;
        return buffer;
    }

    private void require(final int count) throws IOException {
        if (count < 0 || position + count > length) {
            throw new EOFException(String.format("need %d bytes at %d, buffer holds %d", count, position, length));
        }
    }

    private void ensureCapacity(final int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }
}
