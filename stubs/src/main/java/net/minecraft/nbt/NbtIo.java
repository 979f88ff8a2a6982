// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtIo: plain replacement of the members this mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The binary NBT format: a root tag is its type byte, its name (modified UTF-8, empty here) and its payload.
 * Payloads: byte 1 byte, int 4, float 4, double 8 (big-endian), string as modified UTF-8, list as element type
 * byte + int count + payloads, compound as (type byte, name, payload)* then a 0 byte, int array as int count + ints.
 * Files and editor transfers are gzip-compressed; the network form is not.
 */
public final class NbtIo {
    private NbtIo() {}

    /** readCompressed(file): the gzip-compressed compound in the file */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readCompressed(in);
        }
    }

    /** writeCompressed(tag, file): writes the compound gzip-compressed, replacing the file */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            m_128947_(tag, out);
        }
    }

    /** writeCompressed(tag, stream): writes the compound gzip-compressed and closes the stream */
    public static void m_128947_(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(tag, out);
        }
    }

    /** read(input, accounter): an uncompressed root compound (the accounter is not charged) */
    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type == 10) {
            in.readUTF();
            return (CompoundTag) readPayload(in, type);
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    /** host-side: writes an uncompressed root compound (the game's write(CompoundTag, DataOutput)) */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.typeId());
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static CompoundTag readCompressed(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return m_128934_(data, new NbtAccounter(Long.MAX_VALUE));
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) {
            out.writeByte(t.value);
        } else if (tag instanceof IntTag t) {
            out.writeInt(t.value);
        } else if (tag instanceof FloatTag t) {
            out.writeFloat(t.value);
        } else if (tag instanceof DoubleTag t) {
            out.writeDouble(t.value);
        } else if (tag instanceof StringTag t) {
            out.writeUTF(t.value);
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.values.length);
            for (int v : t.values) out.writeInt(v);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.isEmpty() ? 0 : t.elementType());
            out.writeInt(t.size());
            for (Tag e : t) writePayload(e, out);
        } else if (tag instanceof CompoundTag t) {
            for (var e : t.tags.entrySet()) {
                out.writeByte(e.getValue().typeId());
                out.writeUTF(e.getKey());
                writePayload(e.getValue(), out);
            }
            out.writeByte(0);
        } else {
            throw new IOException("Cannot write tag " + tag.getClass().getName());
        }
    }

    private static Tag readPayload(DataInput in, byte type) throws IOException {
        switch (type) {
            case 1:
                return new ByteTag(in.readByte());
            case 3:
                return new IntTag(in.readInt());
            case 5:
                return new FloatTag(in.readFloat());
            case 6:
                return new DoubleTag(in.readDouble());
            case 8:
                return new StringTag(in.readUTF());
            case 11: {
                int n = in.readInt();
                if (n < 0) throw new IOException("Negative int array length " + n);
                int[] v = new int[n];
                for (int i = 0; i < n; i++) v[i] = in.readInt();
                return new IntArrayTag(v);
            }
            case 9: {
                byte elementType = in.readByte();
                int n = in.readInt();
                if (n < 0) throw new IOException("Negative list length " + n);
                if (elementType == 0 && n > 0) throw new RuntimeException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    tag.tags.put(key, readPayload(in, t));
                }
                return tag;
            }
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
