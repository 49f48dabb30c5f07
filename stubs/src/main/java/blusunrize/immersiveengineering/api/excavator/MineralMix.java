// Stand-in for Immersive Engineering's MineralMix: a vein's ores and spoils (a mixin target of the tree).
package blusunrize.immersiveengineering.api.excavator;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** A mineral mix; the excavator digs one of its ores, or a spoil. */
public class MineralMix {
    /** An ore of the mix, picked by weight. */
    public ItemStack getRandomOre(RandomSource rand) {
        return ItemStack.EMPTY;
    }

    /** A spoil of the mix, picked by weight. */
    public ItemStack getRandomSpoil(RandomSource rand) {
        return ItemStack.EMPTY;
    }
}
