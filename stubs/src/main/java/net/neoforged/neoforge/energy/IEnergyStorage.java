// Stand-in for NeoForge's IEnergyStorage: a Forge Energy (FE) store.
package net.neoforged.neoforge.energy;

/** A store of FE that can be pushed into and pulled from. */
public interface IEnergyStorage {
    /** Adds up to {@code toReceive} FE; returns how much was (or would be, when simulating) accepted. */
    int receiveEnergy(int toReceive, boolean simulate);

    /** Removes up to {@code toExtract} FE; returns how much was (or would be) removed. */
    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
