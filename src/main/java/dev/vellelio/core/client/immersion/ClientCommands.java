/*
 * Runs when client commands are registered: it strips GuideME's /guidemec root from the Brigadier
 * dispatcher by editing the root node's private maps, then, only with EMI loaded, adds
 * /vellelio_client emi_audit. That command starts the asynchronous audit write and reports the
 * outcome in chat once it finishes, back on the client thread.
 */
package dev.vellelio.core.client.immersion;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.emi.EmiAudit;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client commands:
 * <ul>
 *   <li>GuideME's client command {@code /guidemec} is removed from the
 *       dispatcher when present.</li>
 *   <li>{@code /vellelio_client emi_audit} (only with EMI loaded) writes the
 *       EMI audit into {@code logs/}.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class ClientCommands {

    static final String GUIDEME_CLIENT_COMMAND = "guidemec";

    private ClientCommands() {
    }

    /**
     * LOWEST priority makes this listener run after the other listeners of the event, so a
     * /guidemec they register is already in the dispatcher to be removed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void register(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // False covers both "never there" and "removal failed"; only a real removal is logged
        // here.
        if (removeRootChild(d, GUIDEME_CLIENT_COMMAND)) {
            VellelioCore.LOGGER.debug("Client command /{} removed", GUIDEME_CLIENT_COMMAND);
        }

        // Without EMI the vellelio_client root is not registered at all.
        if (ModList.get().isLoaded("emi")) {
            d.register(Commands.literal("vellelio_client")
                    .then(Commands.literal("emi_audit").executes(ctx -> {
                        EmiAuditCommand.run();
                        // Brigadier treats the returned int as the command's result; 1 marks
                        // success.
                        return 1;
                    })));
        }
    }

    /**
     * Removes a root command by clearing it from {@code CommandNode}'s
     * {@code children} and {@code literals} maps via reflection. Returns
     * whether the child is gone; false if it was never there.
     */
    static boolean removeRootChild(CommandDispatcher<?> dispatcher, String name) {
        CommandNode<?> root = dispatcher.getRoot();
        // Nothing to remove: return before any reflection is attempted.
        if (root.getChild(name) == null) return false;
        try {
            // Both maps must lose the name; getChild reads only children, so the check after the
            // loop confirms that map.
            for (String field : new String[]{"children", "literals"}) {
                Field f = CommandNode.class.getDeclaredField(field);
                f.setAccessible(true);
                ((Map<?, ?>) f.get(root)).remove(name);
            }
            return root.getChild(name) == null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            VellelioCore.LOGGER.warn("Cannot remove the client command /{}: {}", name, e.toString());
            return false;
        }
    }

    private static final class EmiAuditCommand {

        static void run() {
            Minecraft mc = Minecraft.getInstance();
            // Minecraft is an Executor, so the callback runs on the client thread however the
            // audit future completes.
            EmiAudit.writeJson().whenCompleteAsync((file, err) -> {
                // The player may have logged out before the write finished; then nothing is shown.
                if (mc.player == null) return;
                // An error gives a red message, a null file means EMI has not finished loading,
                // otherwise the written file's name is shown.
                Component msg = err != null
                        ? Component.literal("EMI audit failed: " + err.getMessage())
                                .withStyle(ChatFormatting.RED)
                        : file == null
                                ? Component.literal("EMI is still loading.")
                                        .withStyle(ChatFormatting.GRAY)
                                : Component.literal("EMI audit written to logs/" + file.getFileName())
                                        .withStyle(ChatFormatting.GRAY);
                mc.player.displayClientMessage(msg, false);
            }, mc);
        }
    }
}
