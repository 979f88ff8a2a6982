// Stand-in for Minecraft 1.20.1 net.minecraft.resources.ResourceLocation: plain replacement of the members this mod calls.
package net.minecraft.resources;

/** A namespaced id {@code namespace:path}; the namespace defaults to {@code minecraft}. */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    /** new ResourceLocation(namespace, path); throws on characters the game does not allow */
    public ResourceLocation(String namespace, String path) {
        String ns = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        if (!validNamespace(ns)) {
            throw new IllegalArgumentException(
                    "Non [a-z0-9_.-] character in namespace of location: " + ns + ":" + path);
        }
        if (path == null || !validPath(path)) {
            throw new IllegalArgumentException(
                    "Non [a-z0-9/._-] character in path of location: " + ns + ":" + path);
        }
        this.namespace = ns;
        this.path = path;
    }

    /** new ResourceLocation("ns:path" or "path"); throws on characters the game does not allow */
    public ResourceLocation(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    /** tryParse(id): the location, or null if the text is not a valid id */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getPath() */
    public String m_135815_() {
        return path;
    }

    /** getNamespace() */
    public String m_135827_() {
        return namespace;
    }

    private static String namespaceOf(String id) {
        int i = id.indexOf(':');
        return i >= 1 ? id.substring(0, i) : "minecraft";
    }

    private static String pathOf(String id) {
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }

    private static boolean validNamespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    /** toString(): {@code namespace:path} */
    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    /** equals: same namespace and path */
    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    /** hashCode over namespace and path */
    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
