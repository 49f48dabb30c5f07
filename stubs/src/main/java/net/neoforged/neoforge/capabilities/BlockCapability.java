// Stand-in for NeoForge's BlockCapability: a kind of handler a block can expose, found through registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A block capability of handler type T queried with a context C (usually the side). Providers are
 * asked in the order they were registered; the first non-null answer wins.
 */
public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new ConcurrentHashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final List<Provider<T, C>> providers = new CopyOnWriteArrayList<>();

    private record Provider<T, C>(@Nullable Block block, @Nullable BlockEntityType<?> type,
                                  IBlockCapabilityProvider<T, C> provider) {
    }

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of that name, made on first use. */
    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
    }

    /** A capability queried with a side (null for "no particular side"). */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    /**
     * Asks the providers for the block at {@code pos}; the state and block entity are read from the
     * level when not given.
     */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (blockEntity == null) {
            if (state == null) {
                state = level.getBlockState(pos);
            }
            if (state.hasBlockEntity()) {
                blockEntity = level.getBlockEntity(pos);
            }
        } else if (state == null) {
            state = blockEntity.getBlockState();
        }
        Block block = state.getBlock();
        for (Provider<T, C> p : providers) {
            boolean applies = p.type() != null
                    ? blockEntity != null && blockEntity.getType() == p.type()
                    : p.block() == block;
            if (applies) {
                T found = p.provider().getCapability(level, pos, state, blockEntity, context);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void registerBlock(IBlockCapabilityProvider<T, C> provider, Block block) {
        providers.add(new Provider<>(block, null, provider));
    }

    void registerBlockEntity(BlockEntityType<?> type, IBlockCapabilityProvider<T, C> provider) {
        providers.add(new Provider<>(null, type, provider));
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
