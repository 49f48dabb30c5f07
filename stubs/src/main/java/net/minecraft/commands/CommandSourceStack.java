// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, where.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import com.mojang.brigadier.LiteralMessage;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The source of a command. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permission, String textName,
                              MinecraftServer server, @Nullable Entity entity) {
        this(source, level, permission, textName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, ServerLevel level, int permission, String textName,
                               MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.level = level;
        this.permission = permission;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        // Built from the text name on each call; Minecraft keeps a separate display name given at
        // creation, which for an entity is its styled display name.
        return Component.literal(textName);
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) {
            return p;
        }
        throw NOT_PLAYER.create();
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, this.level, level, textName, server, entity, silent);
    }

    /** The same source with its feedback dropped. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, level, permission, textName, server, entity, true);
    }

    /** Where the command runs: the entity's position, or the level's spawn for the console. */
    public Vec3 getPosition() {
        // Worked out on each call, so it follows the entity as it moves; Minecraft stores a fixed
        // position when the source is created.
        return entity != null ? entity.position() : Vec3.atLowerCornerOf(level.getSharedSpawnPos());
    }

    /** Sends the feedback to the source; when it informs admins, the server's log gets it too. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (silent) {
            return;
        }
        Component m = message.get();
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(m);
        }
        // Only the server gets this gray italic copy here; Minecraft also sends it to the
        // operators online, subject to the sendCommandFeedback and logAdminCommands game rules.
        if (allowLogging && source.shouldInformAdmins() && source != server) {
            server.sendSystemMessage(Component.literal("[" + textName + ": " + m.getString() + "]")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            source.sendSystemMessage(message);
        }
    }
}
