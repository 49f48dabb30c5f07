// Stand-in for Minecraft's Stats: the statistic types and custom statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

/** Statistic types and custom statistic ids. */
public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>();
    /** Ticks played. */
    public static final ResourceLocation PLAY_TIME = ResourceLocation.withDefaultNamespace("play_time");

    private Stats() {
    }
}
