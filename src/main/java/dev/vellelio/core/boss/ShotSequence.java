package dev.vellelio.core.boss;

import org.jetbrains.annotations.Nullable;

/**
 * The boss's rolling shot pattern, as pure logic: one state, one interval,
 * one table — no entity, no level, no randomness. Every cycle walks the
 * ages in order; each age carries a beat — {@code everyCycles} picks which
 * cycles pull that shot, {@code phaseFrom} says from which phase it joins
 * the rotation. The time between shots comes from the table's interval for
 * the current phase.
 */
public final class ShotSequence {
    /**
     * The table supplies each age's shot and the interval for a phase.
     */
    private final BossShots table;
    /** Next age in the rotation to check. */
    private int index;
    /**
     * Rolling cycle counter: it counts cycles, not elapsed time.
     * {@code (cycle + 1) % n}, so a beat fires on every n-th cycle.
     */
    private int cycle;
    /**
     * Ticks since the last shot. Reset to 0 whenever the interval is reached.
     */
    private int timer;

    public ShotSequence(BossShots table) {
        this.table = table;
    }

    public int index() {
        return index;
    }

    public int cycle() {
        return cycle;
    }

    public int timer() {
        return timer;
    }

    /**
     * The age that fires next, walking ahead on copies — the sequence's
     * state is left untouched.
     */
    public ShotAge peek(int phase) {
        int idx = index;
        int cyc = cycle;
        // Must walk exactly as advance() does, same order, wrap and guard, or peek will name a
        // different age than the next shot.
        for (int guard = 0; guard < ShotAge.COUNT * 2; guard++) {
            ShotAge age = ShotAge.byIndex(idx);
            if (fires(age, phase, cyc)) return age;
            idx++;
            if (idx >= ShotAge.COUNT) {
                idx = 0;
                cyc++;
            }
        }
        return ShotAge.STONE;
    }

    /**
     * Does this age fire in the given cycle at this phase? phaseFrom is the
     * joining phase, everyCycles the beat.
     */
    private boolean fires(ShotAge age, int phase, int cyc) {
        BossShots.Shot shot = table.shot(age);
        // everyCycles must be positive: a zero would throw on the modulo. With everyCycles 3, the
        // shot fires on cycles 2, 5 and 8.
        return shot.phaseFrom() <= phase
                && (cyc + 1) % shot.everyCycles() == 0;
    }

    /**
     * One server tick: the returned age is the one to shoot, or {@code null}
     * while the timer is still running. When the interval is reached the
     * timer resets and advance() picks the shot.
     */
    @Nullable
    public ShotAge tick(int phase) {
        // Pre-increment: with an interval of 20, the shot comes on the 20th call after a reset. An
        // interval of 1 or less shoots on every call.
        if (++timer < table.intervalTicks(phase)) return null;
        timer = 0;
        return advance(phase);
    }

    /**
     * Walks the rotation until an age fires; ages that don't fire still move
     * the index. Guard: after two full rotations without a shot it settles
     * on STONE.
     */
    public ShotAge advance(int phase) {
        for (int guard = 0; guard < ShotAge.COUNT * 2; guard++) {
            ShotAge age = ShotAge.byIndex(index);
            boolean fires = fires(age, phase, cycle);
            // Steps before returning, so the next call starts after the age that fired.
            step();
            if (fires) return age;
        }
        // STONE is returned even if STONE itself would not fire in this phase.
        return ShotAge.STONE;
    }

    /** Walks the rotation further — wrapping costs one cycle. */
    private void step() {
        if (++index >= ShotAge.COUNT) {
            index = 0;
            cycle++;
        }
    }

    /** Resets the timer; the position in the rotation stays. */
    public void restart() {
        timer = 0;
    }

    /** Restores saved state, clamped to valid ranges. */
    public void load(int index, int cycle, int timer) {
        // floorMod keeps the index in 0..COUNT-1 even for negative saved values, e.g. -1 becomes
        // COUNT-1.
        this.index = Math.floorMod(index, ShotAge.COUNT);
        this.cycle = Math.max(0, cycle);
        this.timer = Math.max(0, timer);
    }
}
