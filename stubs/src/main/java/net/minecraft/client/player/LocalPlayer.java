// Stand-in for Minecraft's LocalPlayer: the player of this client.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The client's own player. */
public class LocalPlayer extends Player {
    /** The connection to the server. */
    public final ClientPacketListener connection = new ClientPacketListener();
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();
    private final List<Component> messages = new ArrayList<>();
    private boolean creative;

    /** The local player in a client level. */
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** Whether the player is in creative mode. */
    public boolean isCreative() {
        return creative;
    }

    /** Sets creative mode (the host's game mode switch). */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    /** The recipe book. */
    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    /** The chat and action bar messages shown to the player, oldest first. */
    public List<Component> receivedMessages() {
        return messages;
    }
}
