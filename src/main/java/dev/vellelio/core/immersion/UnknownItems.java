package dev.vellelio.core.immersion;

public final class UnknownItems {

    /** The player-facing name of every masked item. */
    public static final String NAME_KEY = "vellelio.unknown_item";

    private UnknownItems() {}

    /**
     * Whether an item is masked: outside creative, the view reports it locked.
     */
    public static boolean masked(EmiAgeView view, Object item, boolean creative) {
        // With creative, no view or no item, the item is shown normally.
        if (creative || view == null || item == null) {
            return false;
        }
        return view.itemLocked(item);
    }
}
