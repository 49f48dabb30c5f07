package dev.vellelio.core.boss;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.origin.OriginEvent;
import dev.vellelio.core.origin.OriginService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The boss's wiring into the core's events: damage scaling, the Gathering summon and
 * the on-demand summon.
 */
public final class BossEvents {
    private BossEvents() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(BossEvents::onDamagePre);
        bus.addListener(BossEvents::onGathering);
        bus.addListener(BossEvents::onSummonBoss);
    }

    /** Damage dealt to the boss is scaled by the boss itself. */
    private static void onDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof PrimordialEntity boss && !boss.level().isClientSide) {
            // The current new damage is scaled rather than the original amount, so changes made by
            // earlier listeners are kept.
            event.setNewDamage(boss.scaleDamage(event.getSource(), event.getNewDamage()));
        }
    }

    /**
     * A Gathering completed: The Primordial is summoned over the altar, scaled to the
     * number of gathered players.
     */
    private static void onGathering(OriginEvent.Gathering e) {
        // Only one fight at a time.
        if (OriginService.fightActive(e.getLevel())) return;
        // With zero gathered players summon keeps the default scaling.
        if (summon(e.getLevel(), e.getAltar(), e.getPlayers().size()) != null) {
            VellelioCore.LOGGER.info("The Origin: Gathering #{} of {} player(s): The Primordial summoned",
                    e.getCount(), e.getPlayers().size());
        } else {
            VellelioCore.LOGGER.warn("The Origin: Gathering #{}: The Primordial could not be summoned "
                    + "(the altar's chunk is not loaded)", e.getCount());
        }
    }

    /** Answers a summon request that nobody has answered yet. */
    private static void onSummonBoss(OriginEvent.SummonBoss e) {
        // Another listener may already have summoned or refused; answering twice could summon a
        // second boss.
        if (e.answered()) return;
        if (OriginService.fightActive(e.getLevel())) {
            e.refuse("The Primordial is already awake");
        } else if (summon(e.getLevel(), e.getAltar(), 0) != null) {
            e.summoned();
        } else {
            e.refuse("the altar's chunk is not loaded; stand in The Origin first");
        }
    }

    /**
     * Summons The Primordial seven blocks above the altar. Null when the altar's
     * position is not entity-ticking or the boss could not be created or added.
     * {@code partySize} scales the boss immediately (0 = keep the default).
     */
    @Nullable
    public static PrimordialEntity summon(ServerLevel level, BlockPos altar, int partySize) {
        // An altar that is not entity-ticking means the chunk is not active, and the caller
        // reports it as unloaded.
        if (!level.isPositionEntityTicking(altar)) return null;
        PrimordialEntity boss = BossRegistry.PRIMORDIAL.get().create(level);
        if (boss == null) return null;
        boss.moveTo(altar.getX() + 0.5, altar.getY() + 7.0, altar.getZ() + 0.5, 0.0f, 0.0f);
        // The size is applied before the boss is added to the world, so it is in effect from its
        // first tick.
        if (partySize > 0) boss.setPartySize(partySize);
        // When the world rejects the entity the boss is dropped and null is returned.
        return level.addFreshEntity(boss) ? boss : null;
    }
}
