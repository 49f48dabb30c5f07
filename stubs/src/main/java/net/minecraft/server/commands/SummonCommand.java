// Stand-in for Minecraft's SummonCommand: /summon <entity> [<x> <y> <z>], the game's command the host answers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;

/** Makes an entity of a type at a position (the source's when none is given) and adds it to the level. */
public class SummonCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(id -> Component
            .translatableWithFallback("argument.resource.not_found", "Can't find element '%s' of type '%s'", id,
                    "minecraft:entity_type"));
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.summon.failed", "Unable to summon entity"));
    private static final SimpleCommandExceptionType ERROR_DUPLICATE_UUID = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.summon.failed.uuid", "Unable to summon entity due to duplicate UUIDs"));

    private SummonCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Without a position, the source's position is rounded down to its block here; the game
        // uses that position as it is, and it also takes a decimal position and an optional NBT
        // tag.
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", (ArgumentType<ResourceLocation>) ResourceLocation::read)
                        .executes(c -> spawn(c.getSource(), c.getArgument("entity", ResourceLocation.class),
                                BlockPos.containing(c.getSource().getPosition())))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(c -> spawn(c.getSource(), c.getArgument("entity", ResourceLocation.class),
                                        BlockPosArgument.getBlockPos(c, "pos"))))));
    }

    /** As the game: the mob finalized for a command, then added; the level refusing it is a failure. */
    private static int spawn(CommandSourceStack source, ResourceLocation id, BlockPos pos) throws CommandSyntaxException {
        // Any registered entity type is accepted here; the game also refuses types that cannot be
        // summoned and positions outside the spawnable bounds.
        Entity e = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN.create(id))
                .spawn(source.getLevel(), pos, MobSpawnType.COMMAND);
        if (e == null) {
            throw ERROR_FAILED.create();
        }
        if (source.getLevel().getEntity(e.getUUID()) != e) {
            throw ERROR_DUPLICATE_UUID.create();
        }
        source.sendSuccess(() -> Component.translatableWithFallback("commands.summon.success", "Summoned new %s",
                e.getDisplayName()), true);
        return 1;
    }
}
