// Stand-in for KubeJS' KubeJSPlugins: loads the plugins named in every kubejs.plugins.txt.
package dev.latvian.mods.kubejs.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The plugins, and the script globals they give. */
public final class KubeJSPlugins {
    private KubeJSPlugins() {
    }

    /** Constructs each class listed (one per line, '#' comments) in the classpath's kubejs.plugins.txt files. */
    public static List<KubeJSPlugin> load() {
        List<KubeJSPlugin> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(KubeJSPlugins.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    for (String line : r.lines().toList()) {
                        String name = line.strip();
                        if (name.isEmpty() || name.startsWith("#")) continue;
                        out.add((KubeJSPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load a KubeJS plugin", e);
        }
        return out;
    }

    /** The globals every plugin registers. */
    public static Map<String, Object> bindings() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (KubeJSPlugin p : load()) p.registerBindings(out::put);
        return out;
    }
}
