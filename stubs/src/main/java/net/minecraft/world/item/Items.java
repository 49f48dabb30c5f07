// Stand-in for Minecraft's Items: the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla items, registered when the class loads (the host's bootstrap). */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket",
            new BucketItem(net.minecraft.world.level.material.Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item STONE_BRICKS = register("stone_bricks",
            new BlockItem(net.minecraft.world.level.block.Blocks.STONE_BRICKS, new Item.Properties()));
    public static final Item LAVA_BUCKET = register("lava_bucket",
            new BucketItem(net.minecraft.world.level.material.Fluids.LAVA, new Item.Properties().stacksTo(1)));
    public static final Item REDSTONE_BLOCK = register("redstone_block",
            new BlockItem(net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK, new Item.Properties()));
    /** A pickaxe: the correct tool for #minecraft:mineable/pickaxe and (vanilla's tag data not being here) the blocks needing a tool. */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().stacksTo(1)) {
        @Override
        public boolean isCorrectToolForDrops(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) {
            // Vanilla's iron pickaxe refuses blocks in #minecraft:incorrect_for_iron_tool
            // (obsidian, for one); this one counts every block that needs a tool as correct, and
            // it has no mining speed or durability.
            return state.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE) || state.requiresCorrectToolForDrops();
        }
    });
    /** The netherite gear (named by the mod's nights data). */
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(new Item.Properties().stacksTo(1)));
    /**
     * These netherite pieces are plain items here, not armor or a sword, so they give none of the
     * game's armor, attack damage or fire resistance.
     */
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(new Item.Properties().stacksTo(1)));

    public static final Item SAND = register("sand", new Item(new Item.Properties()));
    /** Saplings and a campfire (named by the mod's ark data). */
    public static final Item OAK_SAPLING = register("oak_sapling", new Item(new Item.Properties()));
    public static final Item BIRCH_SAPLING = register("birch_sapling", new Item(new Item.Properties()));
    public static final Item SPRUCE_SAPLING = register("spruce_sapling", new Item(new Item.Properties()));
    public static final Item CAMPFIRE = register("campfire",
            new BlockItem(net.minecraft.world.level.block.Blocks.CAMPFIRE, new Item.Properties()));

    private Items() {
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
