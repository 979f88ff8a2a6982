// Stand-in for Minecraft 1.20.1 net.minecraft.network.FriendlyByteBuf: plain replacement of the members this mod calls.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * A packet buffer: a netty {@link ByteBuf} plus the game's encodings (VarInt, length-prefixed UTF-8 strings,
 * UUIDs, byte arrays, NBT, ids, enums, optional values). The game's class extends ByteBuf; this one holds
 * the buffer and forwards the ByteBuf methods the mod calls. Where the game throws netty's
 * EncoderException/DecoderException this throws IllegalArgumentException/IllegalStateException.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    /** new FriendlyByteBuf(buffer): reads and writes through {@code buffer} */
    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** host-side: the wrapped netty buffer */
    public ByteBuf unwrap() {
        return source;
    }

    /** readableBytes() (ByteBuf) */
    public int readableBytes() {
        return source.readableBytes();
    }

    /** writeBoolean(value) (ByteBuf) */
    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    /** readBoolean() (ByteBuf) */
    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** writeByte(value) (ByteBuf): the low 8 bits */
    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    /** readByte() (ByteBuf) */
    public byte readByte() {
        return source.readByte();
    }

    /** writeFloat(value) (ByteBuf) */
    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    /** readFloat() (ByteBuf) */
    public float readFloat() {
        return source.readFloat();
    }

    /** writeDouble(value) (ByteBuf) */
    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    /** readDouble() (ByteBuf) */
    public double readDouble() {
        return source.readDouble();
    }

    /** writeVarInt(value): 7 bits per byte, low bits first, high bit set on all but the last byte (1-5 bytes) */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt(): throws if the number runs over 5 bytes */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf(text): at most 32767 characters */
    public FriendlyByteBuf m_130070_(String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    /** writeUtf(text, maxLength): VarInt byte count + UTF-8 bytes; throws if the text is longer than maxLength */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf(): at most 32767 characters */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength): throws if the received string is longer than maxLength */
    public String m_130136_(int maxLength) {
        int maxBytes = maxLength * 3;
        int len = m_130242_();
        if (len > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + len + " > " + maxBytes + ")");
        }
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** writeUUID(id): two longs, most significant first */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID() */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** writeByteArray(bytes): VarInt length + bytes */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readByteArray(maxLength): throws if the array is longer than maxLength */
    public byte[] m_130101_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength) throw new IllegalStateException("ByteArray with size " + len + " is bigger than allowed " + maxLength);
        if (len < 0) throw new IllegalStateException("ByteArray with negative size " + len);
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        return bytes;
    }

    /** writeNbt(tag): uncompressed binary NBT; null is written as a single 0 byte */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
        } else {
            try {
                NbtIo.write(tag, new ByteBufOutputStream(source));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    /** readNbt(): the compound, or null if a 0 byte was written */
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        if (source.readByte() == 0) return null;
        source.readerIndex(start);
        try {
            return NbtIo.m_128934_(new ByteBufInputStream(source), new NbtAccounter(Long.MAX_VALUE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeResourceLocation(id): as its "namespace:path" string */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation(): throws if the text is no valid id */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /** writeEnum(value): its ordinal as a VarInt */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum(type): the constant with the ordinal read */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeNullable(value, writer): a boolean "present", then the value through writer */
    public <T> void m_236821_(T value, BiConsumer<FriendlyByteBuf, T> writer) {
        if (value == null) {
            writeBoolean(false);
        } else {
            writeBoolean(true);
            writer.accept(this, value);
        }
    }

    /** readNullable(reader): null if "present" is false, else the value read by reader */
    public <T> T m_236868_(Function<FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }
}
