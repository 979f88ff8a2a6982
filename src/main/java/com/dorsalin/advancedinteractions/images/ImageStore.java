package com.dorsalin.advancedinteractions.images;

import com.dorsalin.advancedinteractions.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Server-side store of named images, kept as PNG files in the config tree.
 *
 * Names are lowercased and always end in {@code .png}; the size cap keeps an
 * oversized file from being served.
 */
public final class ImageStore {
    private ImageStore() {}

    /** Largest image file accepted, in bytes. */
    public static final int MAX_BYTES = 900 * 1024;

    private static final Pattern NAME = Pattern.compile("[a-z0-9_\\-.]{1,64}");

    public static Path dir() {
        return Platform.get().configDir().resolve("advancedinteractions").resolve("images");
    }

    /**
     * Lowercased name with the {@code .png} extension guaranteed, or null if
     * it isn't a safe file name ({@code [a-z0-9_\-.]}, no traversal, ≤64).
     */
    public static String normalize(String name) {
        if (name == null) return null;
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (!n.endsWith(".png")) n = n + ".png";
        return NAME.matcher(n).matches() && !n.contains("..") ? n : null;
    }

    /** The stored image's bytes, or null if it's missing / invalid / over the cap
     *  / not actually a PNG. */
    public static byte[] read(String name) {
        String n = normalize(name);
        if (n == null) return null;
        try {
            Path p = dir().resolve(n);
            if (!Files.isRegularFile(p) || Files.size(p) > MAX_BYTES) return null;
            byte[] data = Files.readAllBytes(p);
            boolean png = data.length > 8
                    && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            return png ? data : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Every usable stored image name, sorted; creates the directory if needed. */
    public static List<String> list() {
        List<String> out = new ArrayList<>();
        try {
            Files.createDirectories(dir());
            try (Stream<Path> s = Files.list(dir())) {
                s.map(p -> p.getFileName().toString().toLowerCase(Locale.ROOT))
                        .filter(n -> n.endsWith(".png") && normalize(n) != null)
                        .sorted()
                        .forEach(out::add);
            }
        } catch (Exception ignored) { }
        return out;
    }
}
