package dev.vellelio.core.client.immersion;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.immersion.ChatBlocklist;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Drops chat lines that match {@code vellelio-client.toml → chat.blocklist}
 * or the built-in entries, tested against the message's plain text.
 */
public final class ChatSilencer {

    /** The compiled config value, recompiled only when the config actually
     *  changes. */
    private static volatile ChatBlocklist compiled =
            ChatBlocklist.withBuiltIns(List.of());

    private ChatSilencer() {
    }

    /** Drop the message? (true = swallow it.) */
    public static boolean drop(Component message) {
        List<? extends String> configured =
                ClientConfig.get(ClientConfig.CHAT_BLOCKLIST, List.of());
        ChatBlocklist list = compiled;
        // Recompiles only when the configured list differs from the one last compiled. This way
        // invalid-pattern warnings are logged once per config change, not once per chat line.
        if (!list.source().equals(configured)) {
            list = ChatBlocklist.withBuiltIns(configured);
            for (String bad : list.errors()) {
                VellelioCore.LOGGER.warn(
                        "vellelio-client.toml chat.blocklist: invalid pattern {}", bad);
            }
            compiled = list;
        }
        String text = message.getString();
        if (!list.blocks(text)) {
            return false;
        }
        // Newlines are escaped so each dropped message stays on a single log line.
        VellelioCore.LOGGER.info("Chat line dropped by chat.blocklist: {}",
                text.replace("\n", "\\n"));
        return true;
    }
}
