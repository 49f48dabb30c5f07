package dev.vellelio.core.shrine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * The nine blessings, one per shrine tier, and the sanctuary the heart keeps around itself.
 * Tier 0 is Hearthward, the sanctuary blessing.
 */
public final class Blessings {
    /** The id of the sanctuary blessing (Hearthward), granted by tier 0. */
    public static final String SANCTUARY = "sanctuary";

    /** Sanctuary radius of a heart with one awakened tier. */
    static final int BASE_RADIUS = 32;
    /** Added to the sanctuary radius by every further awakened tier. */
    static final int RADIUS_PER_TIER = 16;

    /** Every blessing, indexed by tier. */
    public static final List<Blessing> ALL = all();

    private Blessings() {
    }

    private static List<Blessing> all() {
        List<Blessing> out = new ArrayList<>();
        out.add(new Blessing(0, SANCTUARY));
        for (int t = 1; t < BlessingSources.TIERS; t++) {
            out.add(new Blessing(t, "tier_" + t));
        }
        return List.copyOf(out);
    }

    /** The blessings whose tier bits are set in {@code tierMask}, lowest tier first. */
    public static List<Blessing> blessingsOfMask(int tierMask) {
        return ALL.stream().filter(b -> (tierMask & (1 << b.tier())) != 0).toList();
    }

    /** True iff {@code tierMask} grants the blessing of that id. */
    public static boolean grantedMask(int tierMask, String blessingId) {
        return blessingsOfMask(tierMask).stream().anyMatch(b -> b.id().equals(blessingId));
    }

    /** The heart's sanctuary radius for {@code awakened} tiers; 0 while none is awake. */
    public static int sanctuaryRadius(int awakened) {
        int n = Math.min(awakened, BlessingSources.TIERS);
        return n <= 0 ? 0 : BASE_RADIUS + RADIUS_PER_TIER * (n - 1);
    }

    /** The sanctuary radius for the world's awakened tiers. */
    public static int sanctuaryRadius(MinecraftServer server) {
        return sanctuaryRadius(ShrineRules.awakened(ShrineService.unlocked(server)));
    }
}
