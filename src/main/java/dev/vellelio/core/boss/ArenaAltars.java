package dev.vellelio.core.boss;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.origin.ArenaAltarBlock;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginRegistry;
import dev.vellelio.core.origin.OriginService;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The arena altars of The Origin and the circuit that tracks which of them are lit.
 * Players light an altar by channeling at it; the Primordial can strike a lit one out.
 */
public final class ArenaAltars {
    private ArenaAltars() {}

    /**
     * How far a channeler may stray from an altar before the channel breaks.
     */
    public static final double REACH = 3.5;

    /**
     * One circuit for the whole JVM; it is cleared when the server stops so a later server start
     * does not inherit lit slots.
     */
    private static final AltarCircuit CIRCUIT = new AltarCircuit();

    public static void register(IEventBus bus) {
        bus.addListener(ArenaAltars::onServerTick);
        bus.addListener((ServerStoppedEvent event) -> CIRCUIT.resetAll());
    }

    public static AltarCircuit circuit() {
        return CIRCUIT;
    }

    /** The slot an altar block stands at, or -1 if it is not an arena altar position. */
    public static int index(BlockPos pos) {
        List<BlockPos> all = OriginArena.altars();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).equals(pos)) return i;
        }
        return -1;
    }

    /** Whether every altar stands loaded and intact in The Origin. */
    public static boolean present(ServerLevel level) {
        List<BlockPos> all = OriginArena.altars();
        // An empty altar list counts as absent, so allActive can never be true with no altars at
        // all.
        if (all.isEmpty() || level.dimension() != OriginRegistry.ORIGIN) return false;
        for (BlockPos p : all) {
            if (!level.isLoaded(p) || !level.getBlockState(p).is(OriginRegistry.ARENA_ALTAR.get())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converges the circuit with the world: a slot the circuit counts as lit whose block
     * is unlit (or gone) is cleared, and a lit block the circuit did not know of is counted.
     */
    public static void sync(ServerLevel level) {
        List<BlockPos> all = OriginArena.altars();
        for (int i = 0; i < all.size(); i++) {
            // An unloaded altar reads as unlit, so syncing while its chunk is out clears that
            // slot; startChannel syncs without checking present() first.
            BlockState state = level.isLoaded(all.get(i)) ? level.getBlockState(all.get(i)) : null;
            boolean on = state != null && state.is(OriginRegistry.ARENA_ALTAR.get())
                    && state.getValue(ArenaAltarBlock.ACTIVE);
            if (on != CIRCUIT.active(i)) {
                CIRCUIT.set(i, on);
            }
        }
    }

    /** Whether every altar is lit. */
    public static boolean allActive(ServerLevel level) {
        if (!present(level)) return false;
        sync(level);
        return CIRCUIT.allActive();
    }

    /** The number of lit altars. */
    public static int activeCount(ServerLevel level) {
        if (!present(level)) return 0;
        sync(level);
        return CIRCUIT.activeCount();
    }

    /**
     * A player starts channeling at an altar. False when the position is not an arena
     * altar, the level is not The Origin, the player is a spectator, or the circuit
     * refuses the channel.
     */
    public static boolean startChannel(ServerLevel level, BlockPos pos, ServerPlayer player) {
        int i = index(pos);
        if (i < 0 || level.dimension() != OriginRegistry.ORIGIN || player.isSpectator()) return false;
        // Sync first so the circuit judges the request against the altars as they stand in the
        // world.
        sync(level);
        if (!CIRCUIT.start(i, player.getUUID(), level.getGameTime())) return false;
        level.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 1.5F, 1.4F);
        return true;
    }

    /**
     * Runs every tick while a channel is open: a channeler who left, died or went out of
     * reach breaks the channel, the others get their effects, and every channel that
     * completed this tick lights its altar.
     */
    public static void tick(ServerLevel level) {
        if (!CIRCUIT.anyChannel()) return;
        List<BlockPos> all = OriginArena.altars();
        long now = level.getGameTime();

        for (int i = 0; i < all.size(); i++) {
            UUID who = CIRCUIT.channeler(i);
            if (who == null) continue;
            BlockPos p = all.get(i);
            ServerPlayer sp = level.getServer().getPlayerList().getPlayer(who);
            // The same reach as REACH, squared (3.5 × 3.5 = 12.25), and compared with the squared
            // distance to the altar's centre, so no square root is taken.
            double gone = 3.5 * 3.5;
            // A null player has logged out, and a different level means they changed dimension;
            // either breaks the channel just as leaving reach does.
            if (sp == null || sp.level() != level || !sp.isAlive() || sp.isSpectator()
                    || sp.position().distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) > gone) {
                CIRCUIT.cancel(i);
                level.playSound(null, p, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.6F, 1.6F);
                continue;
            }
            // Particles every 4 ticks; the end rod rises 2 blocks per unit of progress above 1.1.
            if (now % 4L == 0L) {
                float f = CIRCUIT.progress(i, now);
                level.sendParticles(ParticleTypes.ENCHANT, p.getX() + 0.5, p.getY() + 1.6, p.getZ() + 0.5,
                        8, 1.2, 0.6, 1.2, 0.6);
                level.sendParticles(ParticleTypes.END_ROD, p.getX() + 0.5, p.getY() + 1.1 + 2.0f * f, p.getZ() + 0.5,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
            // Once every 20 ticks, with the pitch rising by 0.8 per unit of progress.
            if (now % 20L == 0L) {
                level.playSound(null, p, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 1.2F,
                        1.0F + CIRCUIT.progress(i, now) * 0.8F);
            }
        }

        // Completion is taken only after the reach checks above, so a channeler who left this tick
        // has already been cancelled.
        for (int i : CIRCUIT.tick(now)) {
            setBlock(level, i, true);
            BlockPos p = all.get(i);
            level.playSound(null, p, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 1.0F);
            level.sendParticles(ParticleTypes.END_ROD, p.getX() + 0.5, p.getY() + 1.2, p.getZ() + 0.5,
                    40, 0.3, 1.5, 0.3, 0.08);
            VellelioCore.LOGGER.debug("The Origin: altar {} lit ({} of 4)", i, CIRCUIT.activeCount());
        }
    }

    /**
     * The Primordial strikes an altar chosen by the circuit at random and extinguishes it.
     *
     * @return the struck slot, or -1
     */
    public static int strike(ServerLevel level, RandomSource random) {
        if (!present(level)) return -1;
        sync(level);
        int i = CIRCUIT.strike(random::nextInt);
        if (i < 0) return -1;
        setBlock(level, i, false);
        BlockPos p = OriginArena.altars().get(i);
        PrimordialEntity.strikeVisual(level, p.getX() + 0.5, p.getY() + 1, p.getZ() + 0.5);
        level.playSound(null, p, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 2.0F, 0.7F);
        return i;
    }

    /** Extinguishes the circuit and every altar; returns how many altar blocks were set. */
    public static int resetAll(ServerLevel level) {
        // The circuit is cleared even for altars whose chunk is unloaded; a block still lit there
        // is counted again by the next sync once it loads.
        CIRCUIT.resetAll();
        int n = 0;
        for (int i = 0; i < OriginArena.altars().size(); i++) {
            if (setBlock(level, i, false)) n++;
        }
        return n;
    }

    /** Lights the circuit and every altar; returns how many altar blocks were set. */
    public static int completeAll(ServerLevel level) {
        CIRCUIT.completeAll();
        int n = 0;
        for (int i = 0; i < OriginArena.altars().size(); i++) {
            if (setBlock(level, i, true)) n++;
        }
        return n;
    }

    /** Sets one slot, circuit and world together. */
    public static boolean set(ServerLevel level, int i, boolean on) {
        // The circuit slot changes even when the block cannot be set; the result only reports the
        // block.
        CIRCUIT.set(i, on);
        return setBlock(level, i, on);
    }

    private static boolean setBlock(ServerLevel level, int i, boolean on) {
        BlockPos p = OriginArena.altars().get(i);
        if (!level.isLoaded(p)) return false;
        BlockState state = level.getBlockState(p);
        if (!state.is(OriginRegistry.ARENA_ALTAR.get())) return false;
        // The block is only written when its state differs, so calling this on an altar already in
        // that state causes no block update.
        if (state.getValue(ArenaAltarBlock.ACTIVE) != on) {
            level.setBlock(p, state.setValue(ArenaAltarBlock.ACTIVE, on), Block.UPDATE_ALL);
        }
        return true;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Cheap check before the level lookup, so no work is done on ticks without a channel.
        if (!CIRCUIT.anyChannel()) return;
        ServerLevel level = OriginService.level(event.getServer());
        if (level == null) return;
        tick(level);
    }
}
