package dev.vellelio.core.immersion;

/**
 * An unknown block's Jade readout: a placeholder name and the unknown sigil in
 * place of the block's own.
 *
 * <p>A block is judged by its item when it has one, otherwise by its block id.
 */
public final class UnknownBlocks {

    public static final String NAME_KEY = "vellelio.jade.unknown";

    /** The unknown sigil texture. */
    public static final String SIGIL = "textures/gui/unknown_sigil.png";

    private UnknownBlocks() {}

    /** Whether a block's readout should be masked to the unknown form. */
    public static boolean unknown(EmiAgeView view, Object item, String blockId, boolean creative) {
        if (creative || view == null) {
            return false;
        }
        // The item decides when present. The block id is used only when there is no item.
        return item != null ? view.itemLocked(item) : view.idLocked(blockId);
    }
}
