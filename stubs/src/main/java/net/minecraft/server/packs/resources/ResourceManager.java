// Stand-in for Minecraft's ResourceManager: the files of the loaded packs. Here the packs are the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Reads the files under one root folder ("data" or "assets") of every classpath entry. */
public interface ResourceManager {
    /** The resource at &lt;root&gt;/&lt;namespace&gt;/&lt;path&gt;, when some entry has it (the last one wins). */
    Optional<Resource> getResource(ResourceLocation id);

    /** Every file under &lt;root&gt;/&lt;namespace&gt;/&lt;dir&gt;/ whose id passes the filter, keyed by id "namespace:dir/...". */
    Map<ResourceLocation, Resource> listResources(String dir, Predicate<ResourceLocation> filter);

    default Resource getResourceOrThrow(ResourceLocation id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    /** The classpath's files under that root folder. */
    static ResourceManager classpath(String root) {
        Map<ResourceLocation, Resource> all = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            for (URL url : Collections.list(roots)) {
                Path base = path(url);
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(Files::isRegularFile).forEach(f -> {
                        Path rel = base.relativize(f);
                        if (rel.getNameCount() < 2) {
                            return;
                        }
                        String ns = rel.getName(0).toString();
                        String p = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.tryBuild(ns, p);
                        if (id != null) {
                            try {
                                // A later classpath entry replaces an earlier file with the same
                                // id, so only one copy per id is kept. Minecraft's ResourceManager
                                // keeps every pack's copy, reachable through getResourceStack.
                                all.put(id, new Resource(f.toUri().toURL()));
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation id) {
                return Optional.ofNullable(all.get(id));
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String dir, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                all.forEach((id, r) -> {
                    if (id.getPath().startsWith(dir + "/") && filter.test(id)) {
                        out.put(id, r);
                    }
                });
                return out;
            }
        };
    }

    private static Path path(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(url.toURI(), Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(url.toURI());
                }
                return fs.provider().getPath(url.toURI());
            }
            return Path.of(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
