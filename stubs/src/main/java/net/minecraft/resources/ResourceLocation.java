// Stand-in for Minecraft's ResourceLocation: a namespaced id, "namespace:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import javax.annotation.Nullable;

/** A namespaced id. Ordered by namespace, then path. */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    /** The id as a UTF-8 string over the network. */
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, ResourceLocation> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        // Invalid parts throw IllegalArgumentException here, where the game throws its
        // ResourceLocationException; code that catches that type, as the game's tryParse and read
        // do, must catch IllegalArgumentException against this stub.
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    /** Parses "ns:path" or "path"; throws on invalid characters. */
    public static ResourceLocation parse(String id) {
        int c = id.indexOf(':');
        return c < 0 ? new ResourceLocation(DEFAULT_NAMESPACE, id)
                : new ResourceLocation(c == 0 ? DEFAULT_NAMESPACE : id.substring(0, c), id.substring(c + 1));
    }

    /** Like {@link #parse}, but null when invalid. */
    @Nullable
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    public static ResourceLocation tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static DataResult<ResourceLocation> read(String id) {
        ResourceLocation rl = tryParse(id);
        return rl != null ? DataResult.success(rl) : DataResult.error(() -> "Not a valid resource location: " + id);
    }

    /** Reads an id at the reader's cursor (up to the first character an id can't hold). */
    public static ResourceLocation read(com.mojang.brigadier.StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowedInResourceLocation(reader.peek())) {
            reader.skip();
        }
        String s = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = tryParse(s);
        if (id == null) {
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
        return id;
    }

    public static boolean isAllowedInResourceLocation(char ch) {
        return ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch == '_' || ch == ':' || ch == '/' || ch == '.' || ch == '-';
    }

    private static final com.mojang.brigadier.exceptions.SimpleCommandExceptionType ERROR_INVALID =
            new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(new com.mojang.brigadier.LiteralMessage("Invalid ID"));

    public static boolean isValidNamespace(String ns) {
        // An empty namespace is rejected here, unlike the game, which accepts it, so
        // fromNamespaceAndPath("", "x") throws in this stub.
        return !ns.isEmpty() && ns.chars().allMatch(ch -> ch == '_' || ch == '-' || ch == '.' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9');
    }

    public static boolean isValidPath(String path) {
        return path.chars().allMatch(ch -> ch == '_' || ch == '-' || ch == '.' || ch == '/' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9');
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPath(String newPath) {
        return new ResourceLocation(namespace, newPath);
    }

    public ResourceLocation withPrefix(String prefix) {
        return new ResourceLocation(namespace, prefix + path);
    }

    public ResourceLocation withSuffix(String suffix) {
        return new ResourceLocation(namespace, path + suffix);
    }

    public String toLanguageKey() {
        return namespace + "." + path;
    }

    public String toLanguageKey(String type) {
        return type + "." + toLanguageKey();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
