package dev.vellelio.core.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

/**
 * zustand der vier altare, reine logik ohne entity: ein spieler kanalisiert einen altar,
 * nach {@link #CHANNEL_TICKS} wird er aktiv, und {@link #strike} deaktiviert einen
 * der noch aktiven.
 */
public final class AltarCircuit {

    /**
     * altar indices run 0..3; no method checks its index, so anything outside throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ALTARS = 4;
    /** ticks bis ein kanalisierter altar aktiv wird. */
    public static final int CHANNEL_TICKS = 60;
    public static final int STRIKE_TICKS = 400;

    /**
     * parallel arrays indexed by altar; since only means something while channeler is set.
     */
    private final boolean[] active = new boolean[ALTARS];
    /** wer gerade den altar kanalisiert; {@code null} wenn frei. */
    private final UUID[] channeler = new UUID[ALTARS];
    /** gameTime beim start der kanalisierung. */
    private final long[] since = new long[ALTARS];

    public boolean active(int i) { return active[i]; }

    public int activeCount() {
        int n = 0;
        for (boolean a : active) if (a) n++;
        return n;
    }

    public boolean allActive() { return activeCount() == ALTARS; }

    /** wer gerade diesen altar kanalisiert, oder null. */
    public UUID channeler(int i) { return channeler[i]; }

    /** kanalisiert gerade irgendwer an einem der altare? */
    public boolean anyChannel() {
        for (UUID u : channeler) if (u != null) return true;
        return false;
    }

    /**
     * beginnt die kanalisierung. kanalisiert schon ein anderer spieler diesen altar, wird
     * abgelehnt. derselbe spieler gibt dabei einen anderen altar frei, den er noch hielt.
     *
     * @return {@code false} wenn der altar schon aktiv oder belegt ist
     */
    public boolean start(int i, UUID player, long gameTime) {
        if (active[i]) return false;
        // the same player calling again is accepted without restarting the channel, so progress is
        // kept.
        if (channeler[i] != null && !channeler[i].equals(player)) return false;
        // anderen altar desselben spielers freigeben
        for (int j = 0; j < ALTARS; j++) {
            // each player holds at most one altar at a time.
            if (j != i && player.equals(channeler[j])) channeler[j] = null;
        }
        if (channeler[i] == null) {
            channeler[i] = player;
            since[i] = gameTime;
        }
        return true;
    }

    /** bricht die kanalisierung an diesem altar ab. */
    public void cancel(int i) {
        channeler[i] = null;
    }

    /** kanalisierungs-fortschritt 0..1. */
    public float progress(int i, long gameTime) {
        if (channeler[i] == null) return 0F;
        // e.g. since 100 and gameTime 130 give 30 of 60 ticks, 0.5; capped at 1.
        return Math.min(1F, (gameTime - since[i]) / (float) CHANNEL_TICKS);
    }

    /**
     * aktiviert jeden altar, dessen kanalisierung {@link #CHANNEL_TICKS} erreicht hat.
     *
     * @return die gerade aktivierten altar-indizes
     */
    public List<Integer> tick(long gameTime) {
        List<Integer> done = new ArrayList<>();
        for (int i = 0; i < ALTARS; i++) {
            // at exactly CHANNEL_TICKS it activates, e.g. a start at 100 activates at 160.
            if (channeler[i] != null && gameTime - since[i] >= CHANNEL_TICKS) {
                set(i, true);
                done.add(i);
            }
        }
        return done;
    }

    public void set(int i, boolean on) {
        // any change of state, on or off, also ends the channel on that altar.
        active[i] = on;
        channeler[i] = null;
    }

    public void resetAll() {
        for (int i = 0; i < ALTARS; i++) set(i, false);
    }

    public void completeAll() {
        for (int i = 0; i < ALTARS; i++) set(i, true);
    }

    /**
     * waehlt mit {@code pick} einen der noch <b>aktiven</b> altare und deaktiviert ihn.
     *
     * @return den getroffenen altar-index, oder {@code -1} wenn keiner aktiv ist
     */
    public int strike(IntUnaryOperator pick) {
        List<Integer> on = new ArrayList<>();
        for (int i = 0; i < ALTARS; i++) if (active[i]) on.add(i);
        if (on.isEmpty()) return -1;
        // floorMod accepts any pick result, negatives too: -1 with three active altars picks the
        // last of them.
        int target = on.get(Math.floorMod(pick.applyAsInt(on.size()), on.size()));
        set(target, false);
        return target;
    }
}
