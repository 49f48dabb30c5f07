package dev.vellelio.core.loot;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageId;
import com.mojang.serialization.MapCodec;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeIndex;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.config.ServerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Loot gated by the Age progression: a global loot modifier removes rolled stacks whose Age is not
 * unlocked, or which are disabled, along with such stacks nested inside rolled stacks. It only removes,
 * it never adds.
 */
public final class AgeLoot {
    /**
     * register must be called with the mod bus, or the age_filter codec is never known to loot
     * modifier loading.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "vellelio");

    /**
     * This registers as vellelio:age_filter, the id the self test expects exactly once and last.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AgeLootModifier>> AGE_FILTER =
            LOOT_MODIFIERS.register("age_filter", () -> AgeLootModifier.CODEC);

    /**
     * The slots a roll's player is looked up in, in this order; the first real player wins.
     */
    private static final List<LootContextParam<? extends Entity>> PLAYER_PARAMS = List.of(
            LootContextParams.LAST_DAMAGE_PLAYER,
            LootContextParams.THIS_ENTITY,
            // Projectiles found here are unwrapped to their owner in realPlayer
            LootContextParams.ATTACKING_ENTITY,
            LootContextParams.DIRECT_ATTACKING_ENTITY
    );

    /**
     * Only rolls that pass the early returns in filter are counted.
     */
    private static final AtomicLong ROLLS = new AtomicLong();
    private static final AtomicLong REMOVED = new AtomicLong();

    /**
     * The last manager passed to {@link #noteManager}, weakly held. Empty before any load.
     */
    private static volatile WeakReference<LootModifierManager> manager = new WeakReference<>(null);

    private AgeLoot() {
    }

    public static void register(IEventBus modBus) {
        LOOT_MODIFIERS.register(modBus);
    }

    /** Removes the stacks the gate does not keep from {@code loot}, in place; returns how many went. */
    public static int filter(List<ItemStack> loot, LootContext context) {
        // Empty loot, or the gate switched off, returns before the counters, so such rolls are not
        // counted.
        if (loot.isEmpty() || !ServerConfig.lootFilter()) {
            return 0;
        }
        // The index is read once, so the top-level and the nested pass judge against the same
        // index.
        AgeIndex idx = AgeIndex.current();
        // An index without aged or disabled items has nothing to enforce.
        if (idx.items().isEmpty() && idx.disabledItems().isEmpty()) {
            return 0;
        }

        // The unlocked set is computed once per roll and shared by both passes.
        Set<AgeId> unlocked = unlockedFor(context);
        // Empty stacks get no age and are never disabled, so the rule always keeps them.
        int n = LootAgeRule.filter(loot,
                s -> s.isEmpty() ? null : idx.ageOf(s.getItem()),
                s -> !s.isEmpty() && idx.isDisabled(s.getItem()),
                unlocked);
        // Stacks nested inside the remaining stacks' components
        n += NbtContents.filterNested(loot, context.getLevel().registryAccess(), id -> NbtContents.dropped(id, idx, unlocked));

        // A roll that removed nothing still counts as a roll.
        ROLLS.incrementAndGet();
        if (n > 0) {
            REMOVED.addAndGet(n);
        }
        return n;
    }

    /**
     * The ages a roll is gated by: the roll's player's, or, with no player, those of
     * {@link AgeService#currentSnapshot()}.
     */
    public static Set<AgeId> unlockedFor(LootContext context) {
        ServerPlayer p = player(context);
        // A roll with no real player, such as a chest opened only by position, falls back to the
        // server-wide snapshot.
        return p != null ? playerAges(p) : AgeService.currentSnapshot().unlocked();
    }

    /**
     * The roll's player from its slots, or null. A projectile counts as its owner; a fake player is not one.
     */
    public static ServerPlayer player(LootContext context) {
        // Slots are tried in PLAYER_PARAMS order, and the first one resolving to a real player
        // ends the search.
        for (LootContextParam<? extends Entity> param : PLAYER_PARAMS) {
            ServerPlayer p = realPlayer(context.getParamOrNull(param));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static ServerPlayer realPlayer(Entity e) {
        if (e instanceof Projectile projectile) {
            // The owner may be null or not a player; realPlayer then returns null and the next
            // slot is tried.
            e = projectile.getOwner();
        }
        // Fake players are rejected, so their rolls move on to later slots or the server snapshot.
        return e instanceof ServerPlayer p && !(p instanceof FakePlayer) ? p : null;
    }

    /**
     * The player's stages as ages, always including Dawn.
     */
    public static EnumSet<AgeId> playerAges(ServerPlayer player) {
        // Only the stage path is kept; the namespace is dropped before matching against age ids.
        List<String> ids = new ArrayList<>();
        for (StageId id : ProgressiveStagesAPI.getStages(player)) {
            ids.add(id.getPath());
        }
        return LootAgeRule.ages(ids);
    }

    public record ModOrder(Object source, List<IGlobalLootModifier> mods) {
    }

    /**
     * The modifier order with ours moved last, the others keeping their relative order.
     */
    public static List<IGlobalLootModifier> filterLast(Collection<IGlobalLootModifier> mods) {
        // This is a stable partition. For example, [A, ours, B] becomes [A, B, ours], and several
        // of ours all go last in their own order.
        List<IGlobalLootModifier> out = new ArrayList<>(mods.size());
        List<IGlobalLootModifier> ours = new ArrayList<>(1);
        for (IGlobalLootModifier m : mods) {
            (m instanceof AgeLootModifier ? ours : out).add(m);
        }
        out.addAll(ours);
        return List.copyOf(out);
    }

    /**
     * Remembers the manager, weakly held; a later call replaces the earlier.
     */
    public static void noteManager(LootModifierManager m) {
        // The weak reference lets a replaced manager be collected; appliedOrder then sees none.
        manager = new WeakReference<>(m);
    }

    /**
     * The noted manager's loot modifiers, or an empty list when none is held.
     */
    public static List<IGlobalLootModifier> appliedOrder() {
        LootModifierManager m = manager.get();
        // The result is a copy, so callers never hold the manager's own collection.
        return m == null ? List.of() : List.copyOf(m.getAllLootMods());
    }

    /** {@code {rolls, stacksRemoved}} since start. */
    public static long[] counts() {
        // The two counters are read separately, not as one atomic pair.
        return new long[]{ROLLS.get(), REMOVED.get()};
    }
}
