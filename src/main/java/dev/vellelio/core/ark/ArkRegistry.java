/*
 * Registers the unmineable plinth block and its epic-rarity item through deferred registers, then
 * attaches an item handler capability to that block. register must be given the mod event bus so
 * the deferred entries and the capability listener are hooked in before the registration events
 * fire.
 */
package dev.vellelio.core.ark;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the ark plinth block, its item, and its item handler capability.
 */
public final class ArkRegistry {

    /**
     * Both registers use the "vellelio" namespace, so the block and its item share the id
     * vellelio:ark_plinth.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");

    public static final DeferredBlock<ArkPlinthBlock> ARK_PLINTH = BLOCKS.register("ark_plinth", () -> new ArkPlinthBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1.0F, 3_600_000.0F) //  bedrock rules: the plinth cannot be mined
                    .noLootTable() //                  no drops
                    .sound(SoundType.LODESTONE)
                    .lightLevel(s -> 9)
                    .pushReaction(PushReaction.BLOCK)
    ));
    /**
     * The supplier resolves ARK_PLINTH lazily with get(), so it only works once the block itself
     * has been registered.
     */
    public static final DeferredItem<BlockItem> ARK_PLINTH_ITEM =
            ITEMS.register("ark_plinth", () -> new BlockItem(ARK_PLINTH.get(), new Item.Properties().rarity(Rarity.EPIC)));

    private ArkRegistry() {}

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(ArkRegistry::capabilities);
    }

    /**
     * Each capability query, from any side, asks ArkPlinthInput.at for the handler at that
     * position; the block entity and state passed in are ignored.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        //  Every side of the plinth exposes the same item input.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> ArkPlinthInput.at(level, pos), ARK_PLINTH.get());
    }
}
