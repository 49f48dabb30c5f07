/*
 * Cancels a command event whose first parsed node is named ponder when its source lacks permission
 * level 2, logging the refusal at debug level; other commands and permitted sources pass through
 * unchanged.
 */
package dev.vellelio.core.immersion;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.ParsedCommandNode;

import dev.vellelio.core.VellelioCore;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.event.CommandEvent;

public final class PonderCommandGate {

    public static final String COMMAND = "ponder";

    private PonderCommandGate() {}

    /** Cancels /ponder for sources without operator permission. */
    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        List<ParsedCommandNode<CommandSourceStack>> nodes = parse.getContext().getNodes();
        // Only the first node is compared, so ponder appearing later in a command never triggers
        // the gate; an empty node list is left alone.
        if (nodes.isEmpty() || !COMMAND.equals(nodes.get(0).getNode().getName())) {
            return;
        }
        CommandSourceStack source = parse.getContext().getSource();
        // Permission level 2 (operators) may still use it.
        if (source.hasPermission(2)) {
            return;
        }
        event.setCanceled(true);
        VellelioCore.LOGGER.debug("/ponder refused for {}", source.getTextName());
    }
}
