// Stand-in for Minecraft's SyncedDataHolder: what owns synced data (an entity) and hears of its changes.
package net.minecraft.network.syncher;

/** Told when one of its synced values changes. */
public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
