// Stand-in for Minecraft's Level: a dimension of the world, keeping its blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * A level (dimension), server or client side. A plain store: blocks default to air, nothing is
 * generated; every chunk counts as loaded, and loads (its load event posted) the first time it is asked
 * for. Setting a block runs the block's onRemove/onPlace hooks,
 * keeps block entities in step with their blocks and notifies the neighbours as the flags ask.
 */
public abstract class Level extends net.neoforged.neoforge.attachment.AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    /** Whether this is the client's copy of the level. */
    public final boolean isClientSide;
    /** The level's random source. */
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    /** Block states by column (packed x/z) and y; air is not stored. */
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Set<Long> lightSources = new HashSet<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private Holder<Biome> biome;
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        this.dimensionType = dimension == NETHER ? DimensionType.NETHER_TYPE
                : dimension == END ? DimensionType.END_TYPE : DimensionType.OVERWORLD_TYPE;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server of a server level; null on the client. */
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.INSTANCE;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    /** The recipes of the server (the client level has its own copy). */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        return server != null ? server.getRecipeManager() : null;
    }

    /** The enabled feature flags (the defaults). */
    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        return net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS;
    }

    // ---- capabilities (NeoForge) ----

    /** The capability of the block at the position, asked of the registered providers. */
    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        return cap.getCapability(this, pos, null, null, context);
    }

    /** The capability of the block at the position, with its state and block entity already known. */
    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> cap, BlockPos pos,
                                  @Nullable BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context) {
        return cap.getCapability(this, pos, state, blockEntity, context);
    }

    /** Drops cached capabilities at the position (the stand-in caches none). */
    public void invalidateCapabilities(BlockPos pos) {
    }

    /** Drops cached capabilities in the chunk (the stand-in caches none). */
    public void invalidateCapabilities(ChunkPos pos) {
    }

    // ---- height ----

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    @Override
    public int getSeaLevel() {
        return dimension == NETHER ? 32 : 63;
    }

    // ---- blocks ----

    private static long column(int x, int z) {
        return ((long) x & 0xFFFFFFFFL) << 32 | ((long) z & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        BlockState s = col == null ? null : col.get(pos.getY());
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets the block with {@link Block#UPDATE_ALL}. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        getChunkAt(at); // loads it, if it was not yet
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        long col = column(at.getX(), at.getZ());
        if (state.isAir()) {
            TreeMap<Integer, BlockState> c = columns.get(col);
            if (c != null) {
                c.remove(at.getY());
                if (c.isEmpty()) {
                    columns.remove(col);
                }
            }
        } else {
            columns.computeIfAbsent(col, k -> new TreeMap<>()).put(at.getY(), state);
        }
        if (state.getLightEmission() > 0) {
            lightSources.add(at.asLong());
        } else {
            lightSources.remove(at.asLong());
        }
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) {
            old.onRemove(this, at, state, moved);
        } else if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) {
            removeBlockEntity(at);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(at.asLong());
            if (be != null && be.getType().isValid(state)) {
                be.setBlockState(state);
            } else if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity fresh = eb.newBlockEntity(at, state);
                if (fresh != null) {
                    setBlockEntity(fresh);
                } else if (be != null) {
                    removeBlockEntity(at);
                }
            }
        } else if (blockEntities.containsKey(at.asLong()) && old.getBlock() != state.getBlock()) {
            removeBlockEntity(at);
        }
        if (!isClientSide) {
            state.onPlace(this, at, old, moved);
        }
        if (getBlockState(at) != state) {
            return true; // the hooks replaced the block again
        }
        sendBlockUpdated(at, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && recursionLeft > 0) {
            blockUpdated(at, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos n = at.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, at);
                if (updated != ns) {
                    setBlock(n, updated, f, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Tells clients about a block change; the stand-in has no clients to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    /** Calls neighborChanged on the six neighbours of the position. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            neighborChanged(pos.relative(d), block, pos);
        }
    }

    /** Calls neighborChanged on the neighbours of the position except the one on that side. */
    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skipSide) {
        for (Direction d : Direction.values()) {
            if (d != skipSide) {
                neighborChanged(pos.relative(d), block, pos);
            }
        }
    }

    /** Tells the block at {@code pos} that the block at {@code fromPos} changed. */
    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos fromPos) {
        if (isClientSide || updateDepth > 512) {
            return;
        }
        updateDepth++;
        try {
            getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, fromPos, false);
        } finally {
            updateDepth--;
        }
    }

    /** Tells comparators next to the position that its output changed (the stand-in has no comparators). */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /** Runs a block event (as a note block or a piston would) on the block at the position. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) {
            state.triggerEvent(this, pos, id, param);
        }
    }

    /** Whether a position lies in the level's horizontal and vertical bounds. */
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) <= 30_000_000 && Math.abs(pos.getZ()) <= 30_000_000;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        if (col != null) {
            for (Map.Entry<Integer, BlockState> e : col.descendingMap().entrySet()) {
                if (type.isOpaque().test(e.getValue())) {
                    return e.getKey() + 1;
                }
            }
        }
        return getMinBuildHeight();
    }

    // ---- block entities ----

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** Puts a block entity at its position, replacing the one there. */
    public void setBlockEntity(BlockEntity be) {
        long key = be.getBlockPos().asLong();
        BlockEntity old = blockEntities.get(key);
        if (old == be) {
            return;
        }
        if (old != null) {
            old.setRemoved();
        }
        be.setLevel(this);
        be.clearRemoved();
        blockEntities.put(key, be);
        be.onLoad();
    }

    /** Removes the block entity at the position. */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.asLong());
        if (be != null) {
            be.setRemoved();
        }
    }

    /** Every block entity of the level, in the order they were added. */
    public Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** The block entities of one chunk. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : blockEntities.values()) {
            BlockPos p = be.getBlockPos();
            if (SectionPos.blockToSectionCoord(p.getX()) == chunkX && SectionPos.blockToSectionCoord(p.getZ()) == chunkZ) {
                out.put(p, be);
            }
        }
        return out;
    }

    // ---- chunks ----

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        return getChunk(x, z);
    }

    /**
     * The chunk; it loads the first time it is asked for (the chunks around players, where a block is set, where a site
     * is looked at), newly made as the stand-in keeps no blocks on disk, and a server level posts NeoForge's load event.
     */
    @Override
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(ChunkPos.asLong(x, z), chunk);
            if (!isClientSide) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                        new net.neoforged.neoforge.event.level.ChunkEvent.Load(chunk, this, true));
            }
        }
        return chunk;
    }

    /** The chunk holding the position. */
    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /** Every chunk is loaded in the stand-in. */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** The chunks that have been asked for so far. */
    protected Collection<LevelChunk> knownChunks() {
        return chunks.values();
    }

    // ---- light and sky ----

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (!dimensionType.hasSkyLight()) {
                return 0;
            }
            TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
            if (col == null) {
                return 15;
            }
            int light = 15;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (Map.Entry<Integer, BlockState> e : col.tailMap(pos.getY(), true).descendingMap().entrySet()) {
                p.set(pos.getX(), e.getKey(), pos.getZ());
                BlockState s = e.getValue();
                if (!s.propagatesSkylightDown(this, p)) {
                    light -= Math.max(1, s.getLightBlock(this, p));
                    if (light <= 0) {
                        return 0;
                    }
                }
            }
            return light;
        }
        int best = 0;
        for (long l : lightSources) {
            int dist = Math.abs(BlockPos.getX(l) - pos.getX()) + Math.abs(BlockPos.getY(l) - pos.getY())
                    + Math.abs(BlockPos.getZ(l) - pos.getZ());
            if (dist < 15) {
                best = Math.max(best, getBlockState(BlockPos.of(l)).getLightEmission() - dist);
            }
        }
        return Math.max(0, best);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        if (biome == null) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(dimension == NETHER ? "nether_wastes"
                    : dimension == END ? "the_end" : "plains");
            var registry = BuiltInRegistries.registry(Registries.BIOME);
            if (registry.getOptional(id).isEmpty()) {
                net.minecraft.core.Registry.register(registry, id, new Biome());
            }
            biome = registry.getHolder(id).orElseThrow();
        }
        return biome;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    /** The sun's progress through the day (0..1). */
    public float getTimeOfDay(float partialTick) {
        return dimensionType.timeOfDay(dayTime);
    }

    /** The sun's angle in radians. */
    public float getSunAngle(float partialTick) {
        return getTimeOfDay(partialTick) * (float) (Math.PI * 2);
    }

    public int getMoonPhase() {
        return dimensionType.moonPhase(dayTime);
    }

    @Override
    public int getSkyDarken() {
        double rain = 1.0 - getRainLevel(1.0F) * 5.0F / 16.0;
        double thunder = 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0;
        double sun = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(getTimeOfDay(1.0F) * (Math.PI * 2))));
        return (int) ((1.0 - sun * rain * thunder) * 11.0);
    }

    public boolean isDay() {
        return !dimensionType.hasFixedTime() && getSkyDarken() < 4;
    }

    public boolean isNight() {
        return !dimensionType.hasFixedTime() && !isDay();
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float level) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    /** The thunder strength (scaled by the rain, as in the game). */
    public float getThunderLevel(float partialTick) {
        return thunderLevel * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2;
    }

    public boolean isThundering() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > 0.9;
    }

    /** Whether rain falls on the position. */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    // ---- entities ----

    /** Adds an entity to the level; false when one with its UUID is already there or NeoForge's EntityJoinLevelEvent is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) {
            return false;
        }
        entity.setLevel(this);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes an entity out of the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    /** Forgets the entities that were removed (killed, discarded, changed dimension). */
    protected void dropRemovedEntities() {
        entities.values().removeIf(e -> e.isRemoved() || e.level() != this);
    }

    /** The players of the level. */
    public abstract List<? extends Player> players();

    /** Every entity of the level, players included. */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!e.isRemoved()) {
                out.add(e);
            }
        }
        for (Player p : players()) {
            if (!entities.containsKey(p.getUUID())) {
                out.add(p);
            }
        }
        return out;
    }

    /** The entity of that UUID, or null. */
    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entities.get(uuid);
        if (e != null && !e.isRemoved()) {
            return e;
        }
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** The entities of the class whose boxes meet the area. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        return getEntitiesOfClass(clazz, area, e -> true);
    }

    /** The entities of the class whose boxes meet the area and pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (clazz.isInstance(e) && e.getBoundingBox().intersects(area)) {
                T t = clazz.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** The entities (but {@code except}) whose boxes meet the area. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    /** The entities (but {@code except}) whose boxes meet the area and pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** The entities of the type whose boxes meet the area and pass the filter. */
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.tryCast(e);
            if (t != null && e.getBoundingBox().intersects(area) && filter.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    // ---- effects (nothing is heard or drawn) ----

    /** The sounds played at blocks so far, in order (nothing is heard; the record can be read). */
    public final List<SoundEvent> soundsPlayed = new ArrayList<>();

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundsPlayed.add(sound);
    }

    /** Plays a sound at a point (no sound is made in the stand-in). */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    /** Plays a sound at a point (no sound is made in the stand-in). */
    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
    }

    /** Plays a sound on the client only (no sound is made in the stand-in). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Shows a particle seen from any distance (client side only). */
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Shows a particle seen from any distance (client side only). */
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
                                         double dx, double dy, double dz) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
