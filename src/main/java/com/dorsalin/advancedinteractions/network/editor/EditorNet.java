/*
 * Holds the size limits for chunked editor transfers and turns NBT tags into byte arrays and back.
 */
package com.dorsalin.advancedinteractions.network.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/** Shared helpers and limits for chunked editor transfers. */
public final class EditorNet {
    /**
     * Largest chunk one C2S_EditorSave carries; a payload of MAX_SAVE_BYTES, 4,194,304 bytes,
     * spans 140 such chunks, since 4,194,304 / 30,000 rounds up to 140.
     */
    public static final int CHUNK_BYTES = 30_000;
    public static final int MAX_SAVE_BYTES = 4 * 1024 * 1024;
    public static final long MAX_NBT_BYTES = 32L * 1024L * 1024L;

    private EditorNet() {}

    public static byte[] compress(CompoundTag tag) {
        try {
            var out = new ByteArrayOutputStream();
            // An IOException while writing is rethrown as IllegalStateException, so callers need
            // no checked-exception handling.
            NbtIo.m_128947_(tag, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Could not compress hologram", e);
        }
    }

    public static CompoundTag decompress(byte[] data) throws IOException {
        // Input must be GZIP data, and the accounter bounds the NBT read at MAX_NBT_BYTES (32
        // MiB); any IOException, including a bad GZIP header, goes to the caller.
        try (var in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            return NbtIo.m_128934_(in, new NbtAccounter(MAX_NBT_BYTES));
        }
    }
}
