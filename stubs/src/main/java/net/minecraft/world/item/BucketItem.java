// Stand-in for Minecraft's BucketItem: a bucket holding a fluid (or empty).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket of a fluid. */
public class BucketItem extends Item {
    /** The fluid inside. */
    public final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }
}
