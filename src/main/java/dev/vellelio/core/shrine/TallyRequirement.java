/*
 * Turns one JSON tally entry into an immutable requirement and renders it back as one line of
 * text; parse throws IllegalArgumentException on any malformed entry, naming the entry's key in
 * the message.
 */
package dev.vellelio.core.shrine;

import com.google.gson.JsonObject;

import java.util.Optional;

/** One subject a tier's gate counts: an item or a tag, the count floor, and the age counting starts
 *  from. 'age' defaults to the entry's key. */
public record TallyRequirement(Optional<String> item, Optional<String> tag, long count, String age) {

    static TallyRequirement parse(String key, JsonObject obj) {
        Optional<String> item = obj.has("item") ? Optional.of(ShrineData.resourceId(obj.get("item").getAsString()))
                : Optional.empty();
        // A leading '#' is stripped before the id is normalised, so "#minecraft:logs" and
        // "minecraft:logs" give the same tag.
        Optional<String> tag = obj.has("tag")
                ? Optional.of(ShrineData.resourceId(strip(obj.get("tag").getAsString()))) : Optional.empty();
        // Rejects both-present and both-absent alike.
        if (item.isPresent() == tag.isPresent())
            throw new IllegalArgumentException("tally '" + key + "' needs exactly one of 'item' and 'tag'");
        if (!obj.has("count")) throw new IllegalArgumentException("tally '" + key + "' needs 'count'");
        long count = obj.get("count").getAsLong();
        if (count < 1) throw new IllegalArgumentException("tally '" + key + "': 'count' must be positive");
        String age = obj.has("age") ? obj.get("age").getAsString() : key;
        // Only "dawn" or "age_" plus a single digit pass, so "age_10" is rejected.
        if (!age.matches("dawn|age_[0-9]"))
            throw new IllegalArgumentException("tally '" + key + "': 'age' must be dawn or age_0..age_9");
        return new TallyRequirement(item, tag, count, age);
    }

    private static String strip(String s) {
        return s.startsWith("#") ? s.substring(1) : s;
    }

    /** The requirement in words. */
    public String describe() {
        // Example: tag "minecraft:logs", count 64, age "dawn" gives "tag #minecraft:logs x64 since
        // dawn".
        return (item.map(i -> "item " + i).orElseGet(() -> "tag #" + tag.orElseThrow()))
                + " x" + count + " since " + age;
    }
}
