// Stand-in for Minecraft's ServerPlayer: a connected player; what it is sent is kept for the host to show.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/** A player on the server. */
public class ServerPlayer extends Player {
    /** The player's server. */
    public final MinecraftServer server;
    private final List<Component> received = new ArrayList<>();
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    /** The player's connection; sent packets are kept there. */
    public ServerGamePacketListenerImpl connection;
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        // The UUID is made from the name as for an offline-mode player; the real class takes it
        // from the GameProfile it is given.
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void tick() {
        super.tick();
        stats.increment(Stats.CUSTOM.get(Stats.PLAY_TIME), 1);
    }

    // ── respawn ──

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        // Only the dimension and position are kept, and the angle, forced and sendMessage
        // arguments are ignored; the real class also stores the angle and the forced flag, and can
        // send a message.
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }

    // ── moving ──

    /** Moves the player, into another level if need be. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().players().remove(this);
            setLevel(level);
            level.players().add(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    // ── connection ──

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** The player left (the host's leave calls it). */
    public void disconnect() {
        // Only the flag is set; the real class also ejects passengers and gets the player out of
        // bed.
        this.disconnected = true;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    @Override
    public int awardRecipes(java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes) {
        return recipeBook.addRecipes(recipes, this);
    }

    /** Opens the provider's menu (no screen is shown; the menu becomes the player's open one). */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    // ── chat ──

    @Override
    public void sendSystemMessage(Component message) {
        // The message is kept and handed to the server; the real class sends it to the client over
        // the connection.
        received.add(message);
        server.onPlayerMessage(this, message);
    }

    /** What the player was sent so far (the host's view of the player's chat). */
    public List<Component> receivedMessages() {
        return received;
    }
}
