package dev.vellelio.core.shrine;

/**
 * The blessing one shrine tier grants: bit {@code tier} of a blessing tier mask.
 *
 * @param tier the tier, 0..8
 * @param id   the blessing's id, as commands print it
 */
public record Blessing(int tier, String id) {

    /** The lang key of the blessing's name, synced to clients that show it. */
    public String nameKey() {
        return "vellelio.blessing." + id;
    }
}
