// Part of the host example: the optional mods it is told to load, and the few entries of their own that the mod looks
// up by id, which their stand-ins register when they are on.
package host;

import java.lang.reflect.Constructor;

import net.dries007.tfc.common.blockentities.PlacedItemBlockEntity;
import net.dries007.tfc.common.blockentities.TFCBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/** The stand-in mods switched on: by the system property {@code host.mods}, or by a test through {@link ModList}. */
final class StandInMods {
    /** The comma list of mod ids the host loads besides the mods found on the classpath, e.g. {@code tfc,emi}. */
    static final String PROPERTY = "host.mods";

    private static final ResourceLocation PLACED_ITEM = ResourceLocation.fromNamespaceAndPath("tfc", "placed_item");
    private static final ResourceLocation CAVE_DWELLER = ResourceLocation.fromNamespaceAndPath("cave_dweller", "cave_dweller");

    private StandInMods() {
    }

    /** Reports the mods the property names as loaded; read before the mods are constructed. */
    static void readProperty() {
        for (String id : System.getProperty(PROPERTY, "").split(",")) {
            if (!id.isBlank()) {
                ModList.get().setLoaded(id.trim(), true);
            }
        }
    }

    /**
     * The mods that are on register their entries the mod looks up by id, once (the registries keep them): TFC its
     * placed-item pile, block and block entity (made with the mod's accessor of it), Cave Dweller its creature.
     */
    static void register() {
        if (ModList.get().isLoaded("tfc") && !BuiltInRegistries.BLOCK.containsKey(PLACED_ITEM)) {
            Constructor<?> pile = Accessors.constructor(PlacedItemBlockEntity.class, BlockEntityType.class, BlockPos.class,
                    BlockState.class);
            Block block = Registry.register(BuiltInRegistries.BLOCK, PLACED_ITEM, new PlacedItemBlock());
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, PLACED_ITEM, BlockEntityType.Builder.of((pos, state) -> {
                try {
                    return (BlockEntity) pile.newInstance(TFCBlockEntities.PLACED_ITEM.get(), pos, state);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }, block).build(null));
        }
        if (ModList.get().isLoaded("cave_dweller") && !BuiltInRegistries.ENTITY_TYPE.containsKey(CAVE_DWELLER)) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, CAVE_DWELLER, EntityType.Builder.<Monster>of(
                    (type, level) -> new Monster(type, level) { }, MobCategory.MONSTER).build("cave_dweller"));
        }
    }

    /** TFC's pile of items laid on the ground: its block entity holds them. */
    private static final class PlacedItemBlock extends Block implements EntityBlock {
        PlacedItemBlock() {
            super(BlockBehaviour.Properties.of().noOcclusion());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return TFCBlockEntities.PLACED_ITEM.get().create(pos, state);
        }
    }
}
