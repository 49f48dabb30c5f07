package dev.vellelio.core.crown;

import com.mojang.serialization.JsonOps;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.CacheGeneration;
import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.net.ShrinePreviewPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Coordinator of the Lens Crown version of the ritual.
 *
 * <p>A Star Anvil holds the last multiblock check and re-runs it when a block is broken,
 * placed or exploded within four blocks horizontally and three blocks vertically of a
 * registered anvil (NeoForge's {@code BlockEvent} + {@link #blockChanged}). The recipe list
 * is the recipe set with duplicate ingredient definitions removed: when two share the same
 * ingredients, the lexically smaller id wins.
 */
public final class CrownService {
    /** The shape the anvil hosts. */
    public static final ResourceLocation CROWN_ID = ResourceLocation.fromNamespaceAndPath("vellelio", "lens_crown");
    /** Horizontal reach of the ring watch around an anvil. */
    public static final int RADIUS = 4;

    /** Vertical reach of the ring watch, counted upward from the anvil's level. */
    public static final int HEIGHT = 3;

    /** Multiblock key of a socket that takes a lens mount. */
    public static final char SOCKET_KEY = '\u004D';

    /**
     * Anvil positions per dimension. Entries are added by track and removed by untrack, and the
     * whole map is cleared when the server stops.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ANVILS = new HashMap<>();
    /**
     * Ids of recipes already reported as duplicates, so each one is warned about once per data
     * load. onDataReloaded clears it.
     */
    private static final Set<String> WARNED = new HashSet<>();
    /** Recipe-list cache keyed by the recipe manager and the datapack cache generation. */
    private static RecipeManager cachedManager;
    /**
     * Together with the null manager, -1 makes sure the first call to recipes always builds the
     * list.
     */
    private static int cachedGeneration = -1;
    private static List<RecipeHolder<StarforgeRecipe>> cached = List.of();
    /**
     * Counts rebuilds of the recipe list. It goes up on every rebuild, even when the new list has
     * the same content.
     */
    private static int generation;
    /**
     * Neither onDataReloaded nor onServerStopped resets this, so the error is logged at most once
     * while the class is loaded.
     */
    private static boolean warnedUnknownMultiblock;

    private CrownService() {}

    public static void register(IEventBus bus) {
        bus.addListener(CrownService::onReloadListeners);
        bus.addListener(CrownService::onBreak);
        bus.addListener(CrownService::onPlace);
        bus.addListener(CrownService::onExplosion);
        bus.addListener(CrownService::onServerStopped);
    }

    private static void onReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new ChordLibraryLoader());
    }

    /** Datapack reload: the ingredient-overlap cache and its one-shot warnings start over. */
    static void onDataReloaded() {
        synchronized (WARNED) {
            WARNED.clear();
        }
        // With the manager reference gone, the next recipes call rebuilds and can warn again now
        // that WARNED is empty.
        cachedManager = null;
    }

    /** Drops the anvil registry and the recipe cache so neither outlives the server. */
    private static void onServerStopped(ServerStoppedEvent event) {
        ANVILS.clear();
        cachedManager = null;
        cached = List.of();
    }

    /* ---------- anvil registry ---------- */

    static void track(ServerLevel level, BlockPos pos) {
        // The position is stored immutable because a mutable position changed after insertion
        // would no longer be found in the hash set.
        ANVILS.computeIfAbsent(level.dimension(), key -> new HashSet<>()).add(pos.immutable());
    }

    static void untrack(ServerLevel level, BlockPos pos) {
        Set<BlockPos> set = ANVILS.get(level.dimension());
        // Untracking in a dimension with no set does nothing. Emptied sets stay in the map.
        if (set != null) set.remove(pos);
    }

    public static List<BlockPos> anvils(ServerLevel level) {
        // Returns a copy, so callers can iterate while anvils are tracked or untracked.
        return List.copyOf(ANVILS.getOrDefault(level.dimension(), Set.of()));
    }

    /** Anvils that might care about a change at {@code pos}. */
    public static List<BlockPos> anvilsAround(ServerLevel level, BlockPos pos) {
        Set<BlockPos> set = ANVILS.get(level.dimension());
        if (set == null || set.isEmpty()) return List.of();
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos anvil : set) {
            // The vertical window is dy from 0 to HEIGHT - 1. For an anvil at y=64, changes at
            // y=64..66 count, but changes at y=63 or y=67 do not.
            int dy = pos.getY() - anvil.getY();
            if (Math.abs(pos.getX() - anvil.getX()) <= RADIUS
                    && Math.abs(pos.getZ() - anvil.getZ()) <= RADIUS
                    && dy >= 0 && dy < HEIGHT) out.add(anvil);
        }
        return out;
    }

    /* ---------- the ring watch ---------- */

    /** A block changed at {@code pos}: every anvil in reach asks for a new validation. */
    public static void blockChanged(ServerLevel level, BlockPos pos) {
        // Anvils whose block entity is no longer a Star Anvil are skipped.
        for (BlockPos anvil : anvilsAround(level, pos)) {
            if (level.getBlockEntity(anvil) instanceof StarAnvilBlockEntity be) be.requestValidation();
        }
        // An anvil at pos itself revalidates too, whether it is tracked yet or not.
        if (level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be) be.requestValidation();
    }

    /** A lens mount changed its lens or push state: its host validates again. */
    static void mountChanged(ServerLevel level, BlockPos pos) {
        blockChanged(level, pos);
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        // A cancelled break leaves the block in place, so it triggers no revalidation.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        blockChanged(level, event.getPos());
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        blockChanged(level, event.getPos());
    }

    /** Every block an explosion destroys counts as a change. */
    private static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Each affected block is handled separately, so one anvil can receive several validation
        // requests from a single explosion.
        for (BlockPos pos : event.getAffectedBlocks()) blockChanged(level, pos);
    }

    /* ---------- the multiblock ---------- */

    public static ShrineMultiblocks.RingCheck check(Level level, BlockPos anvil) {
        return ShrineMultiblocks.check(level, anvil, CROWN_ID);
    }

    /**
     * Validates one anvil: the verdict goes to the anvil's holding state, the mount
     * positions are laid out anew and the mounts of an intact ring face the anvil.
     */
    static void validate(ServerLevel level, BlockPos anvil, StarAnvilBlockEntity be) {
        ShrineMultiblocks.RingCheck ring = check(level, anvil);
        if (!ring.known()) {
            // Missing multiblock: no crown forms and the reason is logged once.
            if (!warnedUnknownMultiblock) {
                warnedUnknownMultiblock = true;
                VellelioCore.LOGGER.error("Lens Crown: multiblock {} is not loaded; no crown can form", CROWN_ID);
            }
            // -1 missing marks an unknown structure rather than a count.
            be.setCrown(false, -1, List.of());
            return;
        }
        List<BlockPos> mounts = new ArrayList<>();
        for (ShrineMultiblocks.Cell cell : ring.cells()) {
            // Only socket cells that actually hold a lens mount become mounts. Sockets holding any
            // other block are left out.
            if (cell.key() != SOCKET_KEY) continue;
            if (level.getBlockState(cell.pos()).is(CrownRegistry.LENS_MOUNT.get())) mounts.add(cell.pos());
        }
        // Sorting by packed position gives the same mount order on every validation, whatever the
        // cell order or ring rotation.
        mounts.sort(Comparator.comparingLong(BlockPos::asLong));
        boolean formed = ring.valid();
        if (formed) {
            for (BlockPos mount : mounts) {
                BlockState state = level.getBlockState(mount);
                Direction toward = Direction.getNearest(anvil.getX() - mount.getX(), 0.0F, anvil.getZ() - mount.getZ());
                // Only horizontal facings are written, and only when they differ, so an already
                // aligned ring causes no block updates.
                if (toward.getAxis().isHorizontal() && state.getValue(LensMountBlock.FACING) != toward)
                    level.setBlock(mount, state.setValue(LensMountBlock.FACING, toward), Block.UPDATE_ALL);
            }
        }
        // Missing is clamped at zero, for example total 24 and matched 20 gives 4. Mounts are
        // handed over only when the ring is formed.
        be.setCrown(formed, Math.max(0, ring.total() - ring.matched()), formed ? mounts : List.of());
    }

    public static boolean skyOpen(Level level, BlockPos anvil) {
        // Needs a dimension with skylight and no ceiling, and a clear sky view from the block
        // above the anvil.
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasCeiling()
                && level.canSeeSky(anvil.above());
    }

    /* ---------- recipes: cache, duplicate filter, matching ---------- */

    public static List<RecipeHolder<StarforgeRecipe>> recipes(Level level) {
        RecipeManager manager = level.getRecipeManager();
        int currentGeneration = CacheGeneration.get();
        // A reload brings a new manager instance or a new cache generation, and either one forces
        // a rebuild.
        if (manager == cachedManager && currentGeneration == cachedGeneration) return cached;
        List<RecipeHolder<StarforgeRecipe>> all = new ArrayList<>(manager.getAllRecipesFor(CrownRegistry.STARFORGE_TYPE.get()));
        // Sorting by id string makes the lexically smaller id the first one seen, so it wins a
        // duplicate. For example, vellelio:a beats vellelio:b, whatever order the manager returns.
        all.sort(Comparator.comparing(holder -> holder.id().toString()));
        Map<String, ResourceLocation> seen = new HashMap<>();
        List<RecipeHolder<StarforgeRecipe>> out = new ArrayList<>();
        for (RecipeHolder<StarforgeRecipe> holder : all) {
            String key = ingredientKey(holder.value());
            // putIfAbsent returns the id that already claimed this ingredient key, or null if the
            // key is new.
            ResourceLocation first = seen.putIfAbsent(key, holder.id());
            if (first != null) {
                synchronized (WARNED) {
                    // Keyed by the ignored recipe's id, under the same lock that onDataReloaded
                    // uses to clear the set.
                    if (WARNED.add(holder.id().toString())) {
                        VellelioCore.LOGGER.warn("Starforge recipe {} has the same ingredients as {}; {} is ignored",
                                holder.id(), first, holder.id());
                    }
                }
                continue;
            }
            out.add(holder);
        }
        // Every caller shares this immutable list until the next rebuild.
        cached = List.copyOf(out);
        cachedManager = manager;
        cachedGeneration = currentGeneration;
        generation++;
        return cached;
    }

    /** Bumps whenever {@link #recipes} rebuilds. */
    static int recipeGeneration(Level level) {
        // Calls recipes first so the counter reflects any rebuild this call triggers.
        recipes(level); // (re)builds and bumps on change
        return generation;
    }

    /** Canonical ingredient set of a recipe for duplicate detection: item + count, sorted. */
    static String ingredientKey(StarforgeRecipe recipe) {
        List<String> parts = new ArrayList<>();
        for (SizedIngredient ingredient : recipe.ingredients()) {
            // Uses the JSON form of the flat codec when encoding succeeds, and falls back to
            // toString otherwise. Fluid, chord and other fields are not part of the key.
            parts.add(SizedIngredient.FLAT_CODEC.encodeStart(JsonOps.INSTANCE, ingredient)
                    .result().map(Object::toString).orElse(ingredient.toString()));
        }
        // Sorting makes the order of ingredients irrelevant: [A, B] and [B, A] give the same key.
        java.util.Collections.sort(parts);
        return String.join("|", parts);
    }

    /**
     * Looks up a recipe for the mounted inputs: the first one in stable order that finds an
     * assignment for them. All-empty inputs never match.
     */
    public static Optional<RecipeHolder<StarforgeRecipe>> match(Level level, List<ItemStack> inputs) {
        if (inputs.stream().allMatch(ItemStack::isEmpty)) return Optional.empty();
        // Recipes are tried in id order, so when several fit, the smallest id wins.
        for (RecipeHolder<StarforgeRecipe> holder : recipes(level)) {
            if (holder.value().assignment(inputs) != null) return Optional.of(holder);
        }
        return Optional.empty();
    }

    /** Is a tank content an ingredient of any recipe? */
    public static boolean fluidAccepted(Level level, FluidStack fluid) {
        if (fluid.isEmpty()) return false;
        for (RecipeHolder<StarforgeRecipe> holder : recipes(level)) {
            // Recipes without a fluid never accept one.
            if (holder.value().fluid().map(f -> f.ingredient().test(fluid)).orElse(false)) return true;
        }
        return false;
    }

    /* ---------- shift-right-click in the crown: status in the action bar ---------- */

    /**
     * Shows the crown's status in the action bar: on an intact ring the current chord and
     * state; on a broken structure the missing count, and the ghost multiblock is sent to
     * the requesting player ({@link ShrinePreviewPayload}).
     */
    static void showCrown(ServerLevel level, BlockPos anvil, StarAnvilBlockEntity be, ServerPlayer player) {
        // Queues a validation for the anvil, but the status below comes from a fresh check made
        // right away.
        be.requestValidation();
        ShrineMultiblocks.RingCheck ring = check(level, anvil);
        if (!ring.valid()) {
            // -1 for an unknown structure ends up as the plain "lacks" line, because lacks clamps
            // it to zero.
            int missing = ring.known() ? Math.max(0, ring.total() - ring.matched()) : -1;
            player.displayClientMessage(CrownText.lacks(missing), true);
            // The ghost overlay goes only to the player who asked.
            preview(level, anvil).ifPresent(payload ->
                    PacketDistributor.sendToPlayer(player, payload));
            return;
        }
        // A lens mask with no library entry shows as unnamed. An empty mask shows as none.
        MutableComponent chord = ChordLibrary.current()
                .byMask(be.lensesIn())
                .map(found -> CrownText.chordLine(found.id()))
                .orElseGet(() -> Component.translatable(be.lensesIn() == 0
                        ? "vellelio.crown.chord_none" : "vellelio.crown.chord_unnamed"));
        player.displayClientMessage(
                Component.translatable("vellelio.crown.status", chord, CrownText.state(be))
                        .withStyle(ChatFormatting.GOLD),
                true);
    }

    /** Server side of {@link ShrinePreviewPayload}: only a broken structure asks for a ghost overlay. */
    public static Optional<ShrinePreviewPayload> preview(Level level, BlockPos anvil) {
        ShrineMultiblocks.RingCheck ring = check(level, anvil);
        // A formed ring or an unknown multiblock sends no overlay.
        if (!ring.known() || ring.valid()) return Optional.empty();
        return Optional.of(new ShrinePreviewPayload(CROWN_ID, anvil, ring.bestRotation().ordinal(), false));
    }

    /* ---------- status (debug) ---------- */

    /** Console view of one anvil: readable values instead of reinterpreted block states. */
    public static List<Component> status(ServerLevel level, BlockPos anvil) {
        List<Component> out = new ArrayList<>();
        if (!(level.getBlockEntity(anvil) instanceof StarAnvilBlockEntity be)) {
            out.add(Component.literal("No Star Anvil at " + anvil.toShortString()));
            return out;
        }
        ShrineMultiblocks.RingCheck ring = check(level, anvil);
        out.add(Component.literal("Lens Crown at " + anvil.toShortString() + " in " + level.dimension().location())
                .withStyle(ChatFormatting.GOLD));
        out.add(Component.literal(ring.known()
                ? (ring.valid() ? "Formed, rotation " + ring.rotation()
                : "Not formed: " + ring.matched() + "/" + ring.total() + " blocks, missing " + ring.missing())
                : "Multiblock " + CROWN_ID + " is not loaded"));
        StringBuilder mountsText = new StringBuilder();
        for (BlockPos mountPos : be.mounts()) {
            if (!(level.getBlockEntity(mountPos) instanceof LensMountBlockEntity mount)) continue;
            // Labels a lens that is not fully in as swinging while its target is in, and as out
            // otherwise, even if it is still moving out.
            mountsText.append(" ").append(mountPos.toShortString()).append("=")
                    .append(mount.lensIndex() < 0 ? "empty" : CrownRegistry.LENS_NAMES.get(mount.lensIndex()))
                    .append(mount.fullyIn() ? "(in)" : mount.target() ? "(swinging)" : "(out)");
        }
        out.add(Component.literal("Mounts " + be.mounts().size() + ":" + mountsText));
        out.add(Component.literal("Chord in: " + Chord.lenses(be.lensesIn())
                + ChordLibrary.current().byMask(be.lensesIn()).map(chord -> " = " + chord.id()).orElse("")));
        RecipeHolder<StarforgeRecipe> pending = be.pendingRecipe();
        out.add(Component.literal("Pending: " + (pending == null ? "none" : pending.id()
                + " (chord " + pending.value().chord() + " " + Chord.lenses(pending.value().chordMask())
                + ", signal " + pending.value().signal() + ", time " + pending.value().time() + ")")
                + "; progress " + String.format(Locale.ROOT, "%.1f", be.progress())
                + " (" + be.percent() + " %); reason " + be.reason()));
        FluidStack tank = be.fluid();
        out.add(Component.literal("Tank: " + (tank.isEmpty() ? "empty"
                : tank.getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(tank.getFluid()))
                + "; inputs " + be.inputs().stream().map(stack -> stack.isEmpty() ? "-"
                : stack.getCount() + "x" + BuiltInRegistries.ITEM.getKey(stack.getItem())).toList()
                + "; output " + (be.stack(4).isEmpty() ? "-"
                : be.stack(4).getCount() + "x"
                + BuiltInRegistries.ITEM.getKey(be.stack(4).getItem()))));
        out.add(Component.literal("Sky open " + skyOpen(level, anvil) + ", night " + level.isNight()
                + ", signal " + be.signal()));
        return out;
    }
}
