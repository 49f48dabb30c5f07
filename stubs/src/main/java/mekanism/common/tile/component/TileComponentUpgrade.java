// Stand-in for Mekanism's TileComponentUpgrade: the upgrades installed in a machine.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import mekanism.api.Upgrade;

/** Installed upgrades, at most 8 of a kind. */
public class TileComponentUpgrade {
    private final Map<Upgrade, Integer> upgrades = new EnumMap<>(Upgrade.class);

    /** Installs up to the count; returns how many were added. */
    public int addUpgrades(Upgrade upgrade, int count) {
        int have = getUpgrades(upgrade);
        int added = Math.max(0, Math.min(count, 8 - have));
        if (added > 0) upgrades.put(upgrade, have + added);
        return added;
    }

    public int getUpgrades(Upgrade upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    public Set<Upgrade> getInstalledTypes() {
        return Set.copyOf(upgrades.keySet());
    }
}
