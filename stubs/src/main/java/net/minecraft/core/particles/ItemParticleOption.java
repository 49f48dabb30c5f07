// Stand-in for Minecraft's ItemParticleOption: item-break particles.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** Particles showing an item. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) {
        // An empty stack passes; Minecraft throws.
        this.type = type;
        this.itemStack = itemStack.copy();
    }

    public ItemStack getItem() {
        return itemStack;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
