package dev.vellelio.core.crown;

import dev.vellelio.core.shrine.ShrineDataLoader;
import dev.vellelio.core.shrine.ShrineTier;

import net.minecraft.world.item.Item;

/**
 * Lens of one tier; its color comes from the tier's response config
 * ({@link dev.vellelio.core.shrine.ShrineTier#response}).
 */
public final class LensItem extends Item {

    private final int index;

    public LensItem(int index, Item.Properties properties) {
        super(properties);
        this.index = index;
    }

    public int index() {
        return index;
    }

    /** RGB of one lens from the datapack response config; white if the tier is missing. */
    public static int serverColor(int index) {
        // Masking to 24 bits drops any alpha byte. A missing tier gives white.
        return ShrineDataLoader.current().tier(index)
                .map(ShrineTier::response)
                .map(response -> response.beamColor() & 0xFFFFFF)
                .orElse(0xFFFFFF);
    }
}
