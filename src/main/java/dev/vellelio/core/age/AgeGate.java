package dev.vellelio.core.age;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Whether an item or block lies behind an Age the world has not unlocked yet (or is disabled). */
public final class AgeGate {
    private AgeGate() {
    }

    public static boolean isLocked(Item item) {
        AgeIndex idx = AgeIndex.current();
        return idx.isDisabled(item) || locked(idx.ageOf(item));
    }

    public static boolean isLocked(Block block) {
        return locked(AgeIndex.current().blocks().get(block));
    }

    private static boolean locked(AgeId age) {
        return age != null && !AgeService.currentSnapshot().isUnlocked(age);
    }
}
