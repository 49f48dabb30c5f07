// Stand-in for NeoForge's RegisterCapabilitiesEvent: mods register their capability providers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

/** Posted once on the mod bus after registration; providers are asked in the order registered. */
public class RegisterCapabilitiesEvent extends Event {
    private static boolean vanillaRegistered;

    /** Made by the host; the first one registers NeoForge's own providers (vanilla buckets) before any mod's. */
    public RegisterCapabilitiesEvent() {
        synchronized (RegisterCapabilitiesEvent.class) {
            if (!vanillaRegistered) {
                vanillaRegistered = true;
                registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), Items.BUCKET);
                for (Item item : BuiltInRegistries.ITEM) {
                    if (item.getClass() == BucketItem.class) {
                        registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), item);
                    }
                }
            }
        }
    }

    /** A provider for the block entities of a type, asked with the block entity and the context. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType,
                                                                   ICapabilityProvider<? super BE, C, T> provider) {
        capability.registerBlockEntity(blockEntityType,
                (level, pos, state, be, context) -> provider.getCapability((BE) be, context));
    }

    /** A provider for blocks, asked with the level, position, state, block entity (or null) and context. */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            capability.registerBlock(provider, block);
        }
    }

    /** A provider for the stacks of items. */
    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            capability.register(item.asItem(), provider);
        }
    }
}
