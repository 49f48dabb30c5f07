// Stand-in for Mekanism's Upgrade: the machine upgrades.
package mekanism.api;

/** Machine upgrade kinds. */
public enum Upgrade {
    SPEED,
    ENERGY,
    FILTER,
    CHEMICAL,
    MUFFLING,
    ANCHOR,
    STONE_GENERATOR
}
