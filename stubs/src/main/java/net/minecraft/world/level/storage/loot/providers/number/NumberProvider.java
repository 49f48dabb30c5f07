// Stand-in for Minecraft's NumberProvider: a number a loot roll draws (counts, rolls).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn per roll. */
public interface NumberProvider {
    float getFloat(LootContext context);

    default int getInt(LootContext context) {
        return Mth.floor(getFloat(context) + 0.5F);
    }
}
