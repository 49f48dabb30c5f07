// Stand-in for Mekanism's IStrictEnergyHandler: a block's energy containers, in Joules.
package mekanism.api.energy;

import mekanism.api.Action;

/** Energy containers seen from outside. */
public interface IStrictEnergyHandler {
    int getEnergyContainerCount();

    long getEnergy(int container);

    void setEnergy(int container, long energy);

    long getMaxEnergy(int container);

    long getNeededEnergy(int container);

    /** Inserts into one container; returns what is left. */
    long insertEnergy(int container, long amount, Action action);

    /** Extracts from one container; returns what was taken. */
    long extractEnergy(int container, long amount, Action action);

    /** Inserts into the containers in order; returns what is left. */
    default long insertEnergy(long amount, Action action) {
        long rest = amount;
        for (int c = 0; c < getEnergyContainerCount() && rest > 0; c++) rest = insertEnergy(c, rest, action);
        return rest;
    }

    /** Extracts from the containers in order; returns what was taken. */
    default long extractEnergy(long amount, Action action) {
        long got = 0;
        for (int c = 0; c < getEnergyContainerCount() && got < amount; c++) {
            got += extractEnergy(c, amount - got, action);
        }
        return got;
    }
}
