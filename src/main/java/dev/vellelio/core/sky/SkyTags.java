/*
 * Declares one biome tag key and three block tag keys, all under the "vellelio" namespace. They
 * are constants only: which biomes and blocks belong to them is decided by data-pack tag files,
 * and the game matches them through tag checks.
 */
package dev.vellelio.core.sky;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** Tag keys used by the sky layer; their contents come from data packs. */
public final class SkyTags {
    /**
     * Holds constants only, so it is never instantiated.
     */
    private SkyTags() {
    }

    public static final TagKey<Biome> NO_IMPACT = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("vellelio", "starfall/no_impact"));

    public static final TagKey<Block> NATURAL_BLOCK_ENTITIES = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("vellelio", "starfall/natural_block_entities"));

    public static final TagKey<Block> PLAYER_BLOCKS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("vellelio", "starfall/player_blocks"));

    public static final TagKey<Block> ISLE_BODY = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("vellelio", "isle/body"));
}
