package dev.vellelio.core.immersion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Pure compilation of the chat blocklist. Built-in patterns hush known
 * startup chatter of other mods. Configured patterns are kept raw for the
 * command to echo; broken ones are reported, not fatal.
 */
public final class ChatBlocklist {

    /**
     * The built-in pattern library, anchored where substrings would
     * over-match.
     */
    public static final List<String> BUILT_IN_PATTERNS = List.of(
            // Create Train Utilities' attention message.
            "^ATTENTION \\(Create Train Utilities\\)",
            // Starbuncle Plush / makeship messages.
            "(?i)Starbuncle Plush|makeship",
            // JourneyMap's chat hints, with any formatting codes after the prefix.
            "JourneyMap:(§.)*\\s*(Press \\[|Mapping disabled)");

    /**
     * Holds no patterns, so it blocks nothing.
     */
    public static final ChatBlocklist EMPTY = new ChatBlocklist(List.of(), List.of(), List.of());

    private final List<String> source;
    private final List<Pattern> patterns;
    private final List<String> errors;

    private ChatBlocklist(List<String> source, List<Pattern> patterns, List<String> errors) {
        this.source = source;
        this.patterns = patterns;
        this.errors = errors;
    }

    /** The full effective set: built-ins plus the configured patterns. */
    public static ChatBlocklist withBuiltIns(List<? extends String> configured) {
        // The LinkedHashSet keeps the built-ins first. It drops a configured pattern that repeats
        // a built-in or an earlier entry, so each pattern compiles only once.
        LinkedHashSet<String> all = new LinkedHashSet<>(BUILT_IN_PATTERNS);
        List<String> kept = new ArrayList<>();
        for (String r : configured) {
            if (r != null) {
                all.add(r);
                // Only null entries are dropped here. Blank and duplicate entries stay in the
                // echoed source; blank ones are skipped at compile time.
                kept.add(r);
            }
        }
        ChatBlocklist compiled = compile(List.copyOf(all));
        // Built-ins are internal: only the configured patterns are kept as source.
        return new ChatBlocklist(List.copyOf(kept), compiled.patterns, compiled.errors);
    }

    /** Compiles raw {@code java.util.regex} patterns; invalid ones are collected, not fatal. */
    public static ChatBlocklist compile(List<? extends String> regexes) {
        List<Pattern> out = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (String r : regexes) {
            // Blank entries are skipped silently and never show up in errors.
            if (r == null || r.isBlank()) {
                continue;
            }
            try {
                // DOTALL lets "." match line breaks, so a pattern can span a multi-line message.
                out.add(Pattern.compile(r, Pattern.DOTALL));
            } catch (PatternSyntaxException e) {
                errors.add(r + ": " + e.getDescription());
            }
        }
        return new ChatBlocklist(List.copyOf(regexes), List.copyOf(out), List.copyOf(errors));
    }

    /**
     * Whether an incoming chat message must not reach the player: true when
     * any pattern is found in the text.
     */
    public boolean blocks(String text) {
        // Null and empty messages are never blocked.
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (Pattern p : patterns) {
            // find() matches anywhere in the text. Only a pattern anchored with "^" is tied to the
            // start.
            if (p.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    public List<String> source() {
        return source;
    }

    /** Human-readable reasons patterns could not compile. */
    public List<String> errors() {
        return errors;
    }
}
