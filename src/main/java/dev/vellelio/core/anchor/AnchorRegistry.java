/*
 * Declares the deferred registers for the vellelio namespace. It fills them with the sky anchor
 * block, its block item, its block entity type, the blessing shard item and an integer tier
 * component. register attaches all four registers to the mod event bus and adds the anchor and the
 * shards to two vanilla creative tabs. Entries are only holders until the registries fire, so
 * calling get() on them is valid only after registration.
 */
package dev.vellelio.core.anchor;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

// The anchor block, its item, the blessing shards and the shard tier component.
public final class AnchorRegistry {
	private AnchorRegistry() {}

	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
		DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
	public static final DeferredRegister.DataComponents COMPONENTS =
		DeferredRegister.createDataComponents("vellelio");

	// the tier a shard holds; persistent and network-synchronized
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TIER =
		COMPONENTS.registerComponentType("tier", b -> b.persistent(Codec.intRange(0, 8))
			.networkSynchronized(ByteBufCodecs.VAR_INT));

	/**
	 * Hardness 5 and blast resistance 1200; PushReaction.BLOCK keeps pistons from moving it. Light
	 * is 12 while the ACTIVE state property is true and 3 otherwise.
	 */
	public static final DeferredBlock<SkyAnchorBlock> SKY_ANCHOR = BLOCKS.register("sky_anchor", () ->
		new SkyAnchorBlock(BlockBehaviour.Properties.of()
			.mapColor(MapColor.TERRACOTTA_ORANGE)
			.strength(5.0F, 1200.0F)
			.requiresCorrectToolForDrops()
			.sound(SoundType.NETHERITE_BLOCK)
			.pushReaction(PushReaction.BLOCK)
			.noOcclusion()
			.lightLevel(state -> state.getValue(SkyAnchorBlock.ACTIVE) ? 12 : 3)));

	/**
	 * The block is read inside the supplier, which runs during item registration after blocks are
	 * registered, so SKY_ANCHOR.get() resolves there.
	 */
	public static final DeferredItem<BlockItem> SKY_ANCHOR_ITEM = ITEMS.register("sky_anchor", () ->
		new BlockItem(SKY_ANCHOR.get(), new Item.Properties()
			.rarity(Rarity.RARE)
			.fireResistant()));

	public static final DeferredItem<BlessingShardItem> BLESSING_SHARD = ITEMS.register("blessing_shard", () ->
		new BlessingShardItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON).fireResistant()));

	/**
	 * This block entity type is valid only on the sky anchor block.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SkyAnchorBlockEntity>> SKY_ANCHOR_BE =
		BLOCK_ENTITIES.register("sky_anchor", () ->
			BlockEntityType.Builder.of(SkyAnchorBlockEntity::new, SKY_ANCHOR.get()).build(null));

	/**
	 * Must run while the mod is constructed, before the registry events fire; otherwise none of
	 * these entries are registered.
	 */
	public static void register(IEventBus modBus) {
		BLOCKS.register(modBus);
		ITEMS.register(modBus);
		BLOCK_ENTITIES.register(modBus);
		COMPONENTS.register(modBus);
		modBus.addListener(AnchorRegistry::creativeTab);
	}

	private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
			event.accept(SKY_ANCHOR_ITEM.get());
		}
		if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
			// Nine shards, tiers 0 to 8, the same range the TIER codec accepts.
			for (int tier = 0; tier < 9; tier++) {
				event.accept(BlessingShardItem.of(tier));
			}
		}
	}
}
