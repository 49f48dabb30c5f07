/*
 * Starts the host with one hardship setting and places each listed block at 4-block steps along x
 * at height 64, checking that the block there is the one asked for. It then ticks the world and
 * breaks every block again. Finally it checks that each sound event in the vellelio namespace has
 * an entry in the bundled sounds.json.
 */
package dev.vellelio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** [compile]: the mod starts in the host with every area registered, and their blocks place and tick. */
class StartTest {
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    void everyAreaIsRegisteredAndItsBlocksRun() throws Exception {
        host = Host.start(dir, "[hardship]", "toolRuleUntilAge = \"never\"");
        host.join("Alice");
        List<String> blocks = List.of("shrine_heart", "offering_plinth", "sky_anchor", "wayshrine_core", "tally_chute",
                "star_anvil", "lens_mount", "ore_processor", "arcane_catalyst", "ark_plinth", "arena_altar",
                "starfall_core", "storm_rod", "aurora_net", "firmament_lode", "wind_seal", "launch_control");
        int x = 0;
        for (String b : blocks) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vellelio", b);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id), b);
            x += 4;
            // Blocks with an item are placed by Alice as a player would; those without one are set
            // straight into the overworld with flag 3, which updates neighbours and sends the
            // change to clients.
            if (BuiltInRegistries.ITEM.containsKey(id)) {
                host.line(".place Alice " + x + " 64 0 vellelio:" + b);
            } else {
                host.server().overworld().setBlock(new BlockPos(x, 64, 0), BuiltInRegistries.BLOCK.get(id).defaultBlockState(), 3);
            }
            assertEquals(id, BuiltInRegistries.BLOCK.getKey(
                    host.server().overworld().getBlockState(new BlockPos(x, 64, 0)).getBlock()), b);
        }
        // Forty ticks let the placed blocks run before they are broken.
        host.tick(40);
        for (int i = 4; i <= x; i += 4) {
            host.breakBlock("Alice", new BlockPos(i, 64, 0));
        }
        // After breaking, only the block at x 8, the second one placed, is checked.
        assertTrue(host.server().overworld().getBlockState(new BlockPos(8, 64, 0)).isAir());
        // Every sound event the mod registers has an entry in its sounds.json.
        JsonObject sounds = JsonParser.parseString(Files.readString(Path.of(
                StartTest.class.getResource("/assets/vellelio/sounds.json").toURI()))).getAsJsonObject();
        for (ResourceLocation id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            // Ids in other namespaces pass on the first clause; sounds.has looks up the path
            // alone, since sounds.json keys carry no namespace.
            assertTrue(!id.getNamespace().equals("vellelio") || sounds.has(id.getPath()), id.toString());
        }
    }
}
