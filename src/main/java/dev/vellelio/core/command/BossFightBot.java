package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.boss.AltarCircuit;
import dev.vellelio.core.boss.ArenaAltars;
import dev.vellelio.core.boss.BossRegistry;
import dev.vellelio.core.boss.PrimordialAbility;
import dev.vellelio.core.boss.PrimordialEntity;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.origin.OriginAccess;
import dev.vellelio.core.origin.OriginService;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The debug attack action: every queued player swings at The Primordial, while the fight is
 * recorded ({@link #rec}): per-phase durations, veil times, and swing counts. The record is
 * written to {@code logs/vellelio-boss-fight-<party>.json} when the last bot stops or the boss
 * is gone after the record has started.
 */
final class BossFightBot {
    private BossFightBot() {}

    /** player name -> [ticks remaining, party slot]. */
    private static final Map<String, int[]> BOTS = new LinkedHashMap<>();
    /**
     * Ten ticks between swings is two swings per second at 20 ticks per second.
     */
    private static final int SWING_TICKS = 10;

    /**
     * {@code /vellelio attack [seconds]} (debug.allowSimulate): the player is sent to The Origin
     * if need be, a summon is asked for over the altar, and the player attacks (default 600 s).
     */
    static LiteralArgumentBuilder<CommandSourceStack> attack() {
        return Commands.literal("attack").executes(c -> attack(c.getSource(), 600))
                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                        .executes(c -> attack(c.getSource(), IntegerArgumentType.getInteger(c, "seconds"))));
    }

    private static int attack(CommandSourceStack src, int seconds) throws CommandSyntaxException {
        if (!ServerConfig.allowSimulate()) {
            src.sendFailure(Component.literal("Debug command: set debug.allowSimulate = true in vellelio-server.toml"));
            return 0;
        }
        ServerPlayer p = src.getPlayerOrException();
        ServerLevel origin = OriginService.level(src.getServer());
        // The check fails when The Origin is absent, or when the player is elsewhere and cannot be
        // sent there. Both cases give the same message.
        if (origin == null || (p.level() != origin && !OriginAccess.send(p))) {
            src.sendFailure(Component.literal("The Origin is not loaded"));
            return 0;
        }
        String answer = OriginService.summon(origin);
        // Any summon answer other than "summoned" is relayed as it stands. The attack still starts
        // either way.
        src.sendSuccess(() -> Component.literal(answer.equals("summoned") ? "The Primordial is summoned" : answer), false);
        start(p, seconds);
        src.sendSuccess(() -> Component.literal(p.getGameProfile().getName() + " attacks The Primordial for up to "
                + seconds + " s; the record goes to logs/vellelio-boss-fight-<party>.json"), true);
        return 1;
    }

    /**
     * Adds or refreshes this player and starts a record if none is running. The record is
     * finished as soon as the last bot stops (or the boss dies/despawns).
     */
    static void start(ServerPlayer p, int seconds) {
        // The party slot is the map size at insertion: 0 for the first bot and 1 for the second.
        // Re-running for a name already present replaces its entry and its countdown.
        BOTS.put(p.getGameProfile().getName(), new int[] {seconds * 20, BOTS.size()});
        if (rec == null) {
            rec = new Recorder();
        }
        VellelioCore.LOGGER.info("[debug-player {}] attacks The Primordial for up to {} s "
                + "({} bot(s))", p.getGameProfile().getName(), seconds, BOTS.size());
    }

    static void tick(MinecraftServer server) {
        if (BOTS.isEmpty() && rec == null) {
            return;
        }
        PrimordialEntity boss = findBoss(server);
        if (rec != null) {
            // Sampling happens before this tick's removals, so party records the count including
            // bots that stop now.
            rec.sample(boss, BOTS.size());
        }
        var it = BOTS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = server.getPlayerList().getPlayerByName(e.getKey());
            // The countdown is decremented before any check, so a bot given seconds * 20 ticks
            // stops on exactly that tick. It keeps counting down while it waits for the boss.
            int left = --e.getValue()[0];
            // A missing boss ends the bots only after the record has sampled a living boss
            // (rec.ticks > 0). Bots started before the summon completes therefore wait instead of
            // stopping at once.
            boolean done = p == null || left <= 0 || (boss == null && rec != null && rec.ticks > 0);
            if (done) {
                VellelioCore.LOGGER.info("[debug-player {}] stops attacking", e.getKey());
                it.remove();
                continue;
            }
            if (boss == null || p.level() != boss.level()) {
                continue;
            }
            // Each bot swings every SWING_TICKS ticks, offset by its party slot.
            if ((left + e.getValue()[1] * 3) % SWING_TICKS == 0) {
                swing(p, boss, e.getValue()[1]);
            }
        }
        // The record finishes once every bot has stopped, or once the boss is gone after sampling
        // began. BOTS is cleared so a stale entry cannot keep the loop alive.
        if (rec != null && (BOTS.isEmpty() || (boss == null && rec.ticks > 0))) {
            rec.finish(server, boss);
            rec = null;
            BOTS.clear();
        }
    }

    /**
     * One hit: warp next to the boss, re-heal, charge the attack fully, {@code attack}. Bots are
     * placed around the boss by party slot, 90 deg apart.
     */
    private static void swing(ServerPlayer p, PrimordialEntity boss, int index) {
        // While the boss is shielded and the arena has altars, the bot channels an altar instead.
        if (boss.shielded() && boss.level() instanceof ServerLevel sl && ArenaAltars.present(sl)) {
            tendAltar(p, sl, index);
            return;
        }
        // Slots sit 90 degrees apart on a 1.8-block ring. The ring turns 0.01 rad per boss tick,
        // one full orbit in about 628 ticks (31 s).
        double a = index * Math.PI / 2 + boss.tickCount * 0.01;
        p.teleportTo((ServerLevel) boss.level(), boss.getX() + Math.cos(a) * 1.8,
                boss.getY(), boss.getZ() + Math.sin(a) * 1.8, p.getYRot(), p.getXRot());
        p.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                boss.getEyePosition());
        p.setHealth(p.getMaxHealth());
        p.clearFire();
        // From phase 3 a bot with an empty off-hand collects nearby shards into its off-hand.
        if (boss.phase() >= 3 && p.getOffhandItem().isEmpty()) {
            gatherShards(p);
        }
        // Saturate the private attack-strength counter so every hit is fully charged.
        fullSwing(p);
        // Health and veil state are read before the attack, so the damage and any veil opening are
        // credited to this swing.
        float before = boss.getHealth();
        boolean veil = boss.veilOpen();
        int phase = boss.phase();
        p.attack(boss);
        p.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        float lost = before - boss.getHealth();
        if (rec != null) {
            rec.hit(phase, veil, boss.veilOpen(), lost);
        }
    }

    /** Round-robin altar tending: channel the next altar that is not active and not channeled by another player. */
    private static void tendAltar(ServerPlayer p, ServerLevel sl, int index) {
        ArenaAltars.sync(sl);
        AltarCircuit circuit = ArenaAltars.circuit();
        java.util.List<BlockPos> altars = dev.vellelio.core.origin.OriginArena.altars();
        for (int k = 0; k < altars.size(); k++) {
            // The search starts at the bot's own slot. An altar this player already channels is
            // still eligible. If every altar is active or held by another player, the bot does
            // nothing this swing.
            int i = (index + k) % altars.size();
            if (circuit.active(i) || (circuit.channeler(i) != null
                    && !circuit.channeler(i).equals(p.getUUID()))) {
                continue;
            }
            BlockPos a = altars.get(i);
            p.teleportTo(sl, a.getX() + 1.5, a.getY(), a.getZ() + 0.5, p.getYRot(), p.getXRot());
            p.setHealth(p.getMaxHealth());
            ArenaAltars.startChannel(sl, a, p);
            return;
        }
    }

    /** Collect every Consecrated Shard within 24 blocks into {@code p}'s off-hand stash. */
    private static void gatherShards(ServerPlayer p) {
        // The box is the player's block grown 24 blocks on every side, a 49-block cube.
        for (net.minecraft.world.entity.item.ItemEntity item : p.level().getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(p.blockPosition()).inflate(24),
                i -> i.getItem().is(BossRegistry.CONSECRATED_SHARD.get()))) {
            ItemStack s = item.getItem();
            ItemStack off = p.getOffhandItem();
            if (off.isEmpty()) {
                p.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, s.copy());
                item.discard();
            } else if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(off, s)) {
                off.grow(s.getCount());
                item.discard();
            }
        }
    }

    private static void fullSwing(ServerPlayer p) {
        try {
            if (strengthTicker == null) {
                strengthTicker = LivingEntity.class.getDeclaredField("attackStrengthTicker");
                strengthTicker.setAccessible(true);
            }
            // Attack strength is full once the ticker passes the item's cooldown, so 1000
            // guarantees a fully charged hit. On failure the swing goes ahead uncharged, and the
            // warning repeats on every swing.
            strengthTicker.setInt(p, 1000);
        } catch (ReflectiveOperationException ex) {
            VellelioCore.LOGGER.warn("debug attack: cannot charge the swing: {}", ex.toString());
        }
    }

    /** The record of the fight in progress, if any. */
    @Nullable
    private static Recorder rec;

    /** {@code LivingEntity.attackStrengthTicker}, the "ticks since last swing" counter, accessed by reflection. */
    @Nullable
    private static java.lang.reflect.Field strengthTicker;

    /** Per-phase tallies of one fight, logged and written to a JSON file at the end. */
    private static final class Recorder {
        int party;
        int ticks;
        final int[] phaseTicks = new int[3]; // index = phase - 1
        final int[] veilTicks = new int[3];
        final int[] swings = new int[3];
        final int[] counted = new int[3];       // swings that took health off the boss
        final int[] countedOpen = new int[3];   // of those, swings made while the veil was open
        final int[] opened = new int[3];        // swings that opened the veil
        final double[] lost = new double[3];
        int lockTicks;          // ticks with a phase lock on the boss
        int shatterTicks;       // ticks spent in the SHATTER ability
        /**
         * A value of -1 means no living boss was ever sampled; it is written to the JSON as is.
         */
        float startHealth = -1;
        @Nullable PrimordialEntity last; // the boss as last sampled: dead, withdrawn or still fighting

        void sample(@Nullable PrimordialEntity boss, int bots) {
            if (boss == null) {
                return;
            }
            last = boss;
            // party is the largest number of bots seen during the fight, not the count at the end.
            party = Math.max(party, bots);
            if (startHealth < 0) {
                startHealth = boss.getHealth();
            }
            ticks++;
            // Phases outside 1 to 3 are clamped into the end buckets, so phase 0 counts as 1 and
            // phase 5 counts as 3.
            int i = Math.min(3, Math.max(1, boss.phase())) - 1;
            phaseTicks[i]++;
            if (boss.veilOpen()) {
                veilTicks[i]++;
            }
            if (boss.phaseLock() > 0) {
                lockTicks++;
            }
            if (boss.ability() == PrimordialAbility.SHATTER) {
                shatterTicks++;
            }
        }

        void hit(int phase, boolean veilBefore, boolean veilAfter, float healthLost) {
            int i = Math.min(3, Math.max(1, phase)) - 1;
            swings[i]++;
            if (healthLost > 0) {
                counted[i]++;
                lost[i] += healthLost;
                if (veilBefore) {
                    countedOpen[i]++;
                }
            }
            if (!veilBefore && veilAfter) {
                opened[i]++;
            }
        }

        void finish(MinecraftServer server, @Nullable PrimordialEntity boss) {
            boolean won = last != null && last.isDeadOrDying(); // a boss that withdrew is gone but not dead
            String line = String.format(java.util.Locale.ROOT,
                "Boss fight record: %d bot(s), %s after %d ticks (%.2f min); phase ticks %d/%d/%d, "
                    + "veil open %.0f%%/%.0f%%/%.0f%%, swings %d/%d/%d, counted %d/%d/%d "
                    + "(with the veil open %d/%d/%d), veil opened by a hit %d/%d/%d, "
                    + "phase locks %d ticks, shatter %d ticks",
                party, won ? "boss dead" : last == null || last.isRemoved() ? "boss withdrew" : "boss alive (" + last.getHealth() + ")",
                ticks, ticks / 1200.0,
                phaseTicks[0], phaseTicks[1], phaseTicks[2],
                pct(veilTicks[0], phaseTicks[0]), pct(veilTicks[1], phaseTicks[1]),
                pct(veilTicks[2], phaseTicks[2]),
                swings[0], swings[1], swings[2], counted[0], counted[1], counted[2],
                countedOpen[0], countedOpen[1], countedOpen[2],
                opened[0], opened[1], opened[2], lockTicks, shatterTicks);
            VellelioCore.LOGGER.info(line);
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("party", party);
            o.addProperty("won", won);
            o.addProperty("ticks", ticks);
            o.addProperty("start_health", startHealth);
            o.addProperty("lock_ticks", lockTicks);
            o.addProperty("shatter_ticks", shatterTicks);
            com.google.gson.JsonArray phases = new com.google.gson.JsonArray();
            for (int i = 0; i < 3; i++) {
                com.google.gson.JsonObject ph = new com.google.gson.JsonObject();
                ph.addProperty("phase", i + 1);
                ph.addProperty("ticks", phaseTicks[i]);
                ph.addProperty("veil_open_ticks", veilTicks[i]);
                ph.addProperty("swings", swings[i]);
                ph.addProperty("counted", counted[i]);
                ph.addProperty("counted_veil_open", countedOpen[i]);
                ph.addProperty("veil_opened_by_hit", opened[i]);
                ph.addProperty("health_lost", lost[i]);
                phases.add(ph);
            }
            o.add("phases", phases);
            o.addProperty("summary", line);
            // The file is named only by party size, so a later fight with the same number of bots
            // overwrites it.
            java.nio.file.Path file = server.getServerDirectory().resolve("logs")
                .resolve("vellelio-boss-fight-" + party + ".json");
            try {
                java.nio.file.Files.createDirectories(file.getParent());
                java.nio.file.Files.writeString(
                    file, new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(o),
                    java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                VellelioCore.LOGGER.warn("Boss fight record: cannot write {}", file, e);
            }
        }

        private static double pct(int a, int b) {
            // A phase that was never reached reports 0% rather than NaN.
            return b == 0 ? 0 : 100.0 * a / b;
        }
    }

    @Nullable
    private static PrimordialEntity findBoss(MinecraftServer server) {
        for (net.minecraft.server.level.ServerLevel l : server.getAllLevels()) {
            for (net.minecraft.world.entity.Entity e : l.getAllEntities()) {
                // Dying bosses are skipped, so a kill reads as "boss gone". The recorder's last
                // still points at the dead boss, so the fight counts as won.
                if (e instanceof PrimordialEntity b && b.isAlive()) {
                    return b;
                }
            }
        }
        return null;
    }
}
