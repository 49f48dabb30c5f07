package dev.vellelio.core.origin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Events of The Origin, posted on the game bus: a completed Gathering and a request to
 * summon the boss over an altar.
 */
public abstract class OriginEvent extends Event {
    private final ServerLevel level;
    private final BlockPos altar;

    protected OriginEvent(ServerLevel level, BlockPos altar) {
        this.level = level;
        this.altar = altar.immutable();
    }

    /** The Origin's level. */
    public ServerLevel getLevel() {
        return level;
    }

    /** The altar the event is about. */
    public BlockPos getAltar() {
        return altar;
    }

    /** A Gathering completed at the altar with these players. */
    public static final class Gathering extends OriginEvent {
        private final List<ServerPlayer> players;
        private final int count;

        public Gathering(ServerLevel level, BlockPos altar, List<ServerPlayer> players, int count) {
            super(level, altar);
            this.players = List.copyOf(players);
            this.count = count;
        }

        /** The gathered players. */
        public List<ServerPlayer> getPlayers() {
            return players;
        }

        /** Which Gathering of this save it is, from 1. */
        public int getCount() {
            return count;
        }
    }

    /** A request to summon the boss over the altar; the first listener to answer decides. */
    public static final class SummonBoss extends OriginEvent {
        private boolean answered;
        @Nullable
        private String refusal;

        public SummonBoss(ServerLevel level, BlockPos altar) {
            super(level, altar);
        }

        /** Whether a listener has answered already. */
        public boolean answered() {
            return answered;
        }

        /** Answers: the boss is summoned. */
        public void summoned() {
            answered = true;
            refusal = null;
        }

        /** Answers: no boss, for this reason. */
        public void refuse(String reason) {
            answered = true;
            refusal = reason;
        }

        /** Why the summon was refused; null when it was not (or nobody answered). */
        @Nullable
        public String refusal() {
            return refusal;
        }
    }
}
