// Stand-in for Minecraft's Language: the translations of en_us.json files.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** The loaded translations; keys that are missing stay as they are. */
public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Adds translations (the host loads every assets/&lt;ns&gt;/lang/en_us.json). */
    public synchronized void putAll(Map<String, String> more) {
        entries.putAll(more);
    }

    public synchronized String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public synchronized boolean has(String key) {
        return entries.containsKey(key);
    }
}
