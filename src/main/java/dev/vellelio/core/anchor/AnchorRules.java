package dev.vellelio.core.anchor;

import dev.vellelio.core.shrine.BlessingSources;

// Pure anchor law, no timing or blocks: which tier bits an anchor holds, what the
// anchor says, and which tiers actually answer.
public final class AnchorRules {
	private AnchorRules() {}

	// Tiers live in an int bitmask; beyond this there is no tier to hold.
	private static final int TIERS = 9;

	// the Age from which anchors work
	public static final String FROM_AGE = "age_7";

	public enum Status {
		ACTIVE, BEFORE_AGE, BROKEN, EMPTY, SLEEPING
	}

	public static boolean holds(int baseTier, int tier) {
		// Out-of-range tiers return false. This also avoids shifts of 32 or more, which Java wraps
		// around.
		return tier >= 0 && tier < TIERS && (baseTier & (1 << tier)) != 0;
	}

	public static int with(int baseTier, int tier) {
		// Out-of-range tiers leave the mask unchanged.
		return tier < 0 || tier >= TIERS ? baseTier : baseTier | (1 << tier);
	}

	// the highest tier an anchor holds, -1 when it holds none
	public static int highest(int held) {
		int h = held & dev.vellelio.core.shrine.BlessingSources.allTiers(TIERS);
		// Example: held 0b1010 has 28 leading zeros, giving 31 - 28 = 3.
		return h == 0 ? -1 : 31 - Integer.numberOfLeadingZeros(h);
	}

	public static int count(int held) {
		return Integer.bitCount(held & dev.vellelio.core.shrine.BlessingSources.allTiers(TIERS));
	}

	// held tiers within the awakened range answer, only while the Age is open and the shrine intact
	public static int activeMask(boolean ageOpen, boolean shrineIntact, int bestShrineTier, int held) {
		if (!ageOpen || !shrineIntact) return 0;
		return held & dev.vellelio.core.shrine.BlessingSources.allTiers(bestShrineTier);
	}

	public static Status status(boolean ageOpen, boolean shrineIntact, int bestShrineTier, int held) {
		if (!ageOpen) return Status.BEFORE_AGE;
		// A best shrine tier of 0 or less counts as broken even when the shrine is intact.
		if (!shrineIntact || bestShrineTier <= 0) return Status.BROKEN;
		if (count(held) == 0) return Status.EMPTY;
		int active = activeMask(true, true, bestShrineTier, held);
		// SLEEPING means tiers are held, but none falls within the shrine's awakened range.
		return active == 0 ? Status.SLEEPING : Status.ACTIVE;
	}
}
