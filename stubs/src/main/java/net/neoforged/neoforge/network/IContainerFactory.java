// Stand-in for NeoForge's IContainerFactory: makes a client menu from the opening buffer.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** A menu supplier that also reads the extra data the server sent. */
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int windowId, Inventory inv, RegistryFriendlyByteBuf data);

    /** Makes the menu with an empty buffer. */
    @Override
    default T create(int windowId, Inventory inv) {
        return create(windowId, inv, new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.INSTANCE));
    }
}
