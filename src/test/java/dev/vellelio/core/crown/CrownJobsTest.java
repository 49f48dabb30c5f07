/*
 * Drives a started host through dot-command lines and server commands to build a crown ring around
 * a star anvil, load it by hand and read the crown status command. The build, fill and status
 * helpers share the host field, and build must come before fill. stop shuts the host down after
 * each test. Status is read by index: 1 is formation, 2 the mounts, 3 the chord in, 4 the reason,
 * and 5 the tank, inputs and output.
 */
package dev.vellelio.core.crown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;

import host.HostServer;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [crown], run from the start in the host example: a Lens Crown around a Star Anvil at 0 64 0. */
class CrownJobsTest {
    static final String FILLED = "Tank: 1000 mB minecraft:water; inputs [2xminecraft:iron_ingot, 1xvellelio:meteoric_iron_ingot, -, -]; output -";
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /** Starts the host in age_3 and builds the 53-block crown: the stone and arcane lenses on two mounts, rock in the other sockets. */
    private void build() {
        // allowSimulate is set for the simulate grant of age_3 on the next line.
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        host.run("vellelio ages simulate grant age_3");
        host.line(".join Alice");
        host.line(".place Alice 0 64 0 vellelio:star_anvil");
        // The 9 by 9 loop visits every x and z from -4 to 4, but only the outer ring gets blocks.
        // That is 32 stone bricks at y 64, storm glass over the 4 corners at y 66, and at y 65 the
        // 16 ring spots whose other coordinate is even. With the anvil that makes 32 + 4 + 16 + 1
        // = 53 blocks.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
                boolean corner = Math.abs(x) == 4 && Math.abs(z) == 4;
                boolean socket = Math.abs(z) == 4 && Math.abs(x) % 2 == 0 || Math.abs(x) == 4 && Math.abs(z) % 2 == 0;
                if (edge) {
                    host.line(".place Alice " + x + " 64 " + z + " minecraft:stone_bricks");
                }
                if (corner) {
                    host.line(".place Alice " + x + " 66 " + z + " vellelio:storm_glass");
                }
                if (z == -4 && (x == -2 || x == 0)) {
                    host.line(".place Alice " + x + " 65 " + z + " vellelio:lens_mount");
                    host.line(".give Alice vellelio:lens/" + (x == -2 ? "stone" : "arcane"));
                    host.line(".use Alice " + x + " 65 " + z);
                } else if (socket) {
                    host.line(".place Alice " + x + " 65 " + z + " minecraft:stone_bricks");
                }
            }
        }
        host.tick(2);
    }

    /** The starlit iron inputs and a bucket of water go in by hand. */
    private void fill() {
        // The iron goes in first and takes input 0, then the meteoric ingot takes input 1, then
        // the bucket fills the tank; the result is FILLED.
        for (String line : List.of(".give Alice minecraft:iron_ingot 2", ".use Alice 0 64 0", ".give Alice vellelio:meteoric_iron_ingot",
                ".use Alice 0 64 0", ".give Alice minecraft:water_bucket", ".use Alice 0 64 0")) {
            host.line(line);
        }
    }

    private List<String> status() {
        return host.run("vellelio crown status 0 64 0");
    }

    @Test
    void statusShowsTheCrownFormedOrWhatItLacks() {
        build();
        List<String> out = host.run("vellelio crown status");
        assertEquals("Formed, rotation NONE", out.get(1), out.toString());
        assertEquals("Mounts 2: -2, 65, -4=stone(out) 0, 65, -4=arcane(out)", out.get(2));
        // Breaking one ring corner leaves 52 of 53 blocks, and the reason turns UNFORMED.
        host.line(".break Alice 4 64 4");
        host.tick(1);
        out = status();
        assertEquals("Not formed: 52/53 blocks, missing ['R' at 4, 64, 4]", out.get(1), out.toString());
        assertTrue(out.get(4).endsWith("reason UNFORMED"), out.toString());
        host.line(".break Alice 0 64 0");
        assertEquals("dropped 1 vellelio:star_anvil", host.output().getLast());
    }

    @Test
    void theChordForgesTheResultAndSpendsTheInputs() {
        build();
        fill();
        assertEquals(FILLED, status().get(5));
        // Lenses 0 and 3 are the starlit_iron chord listed in chordsListsTheLibrary.
        assertEquals(List.of("Swinging lenses [0, 3] in on 2 mounts"), host.run("vellelio crown swing 0 64 0 0,3"));
        // After 30 ticks the forge is running; 100 more finish it, turning the tank and inputs
        // into one starlit iron ingot.
        host.tick(30);
        List<String> out = status();
        assertTrue(out.get(4).endsWith("reason FORGING"), out.toString());
        host.tick(100);
        out = status();
        assertEquals("Tank: empty; inputs [-, -, -, -]; output 1xvellelio:starlit_iron_ingot", out.get(5), out.toString());
    }

    @Test
    void aWrongChordMakesNothing() {
        build();
        fill();
        // Lens 0 alone matches no chord, so 150 ticks later status still shows FILLED.
        host.run("vellelio crown swing 0 64 0 0");
        host.tick(150);
        List<String> out = status();
        assertEquals("Chord in: [0]", out.get(3));
        assertTrue(out.get(4).endsWith("reason WRONG_CHORD"), out.toString());
        assertEquals(FILLED, out.get(5));
        // A stack that does not go in takes nothing out: not the inputs, not a mount's lens.
        ServerPlayer alice = host.player("Alice");
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE_BRICKS));
        host.line(".use Alice 0 64 0");
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CrownRegistry.lens(7)));
        host.line(".use Alice -2 65 -4");
        assertEquals(out.subList(2, 6), status().subList(2, 6));
        // An empty hand does.
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.line(".use Alice -2 65 -4");
        assertTrue(status().get(2).startsWith("Mounts 2: -2, 65, -4=empty"), status().toString());
    }

    @Test
    void underARoofTheSkyIsHidden() {
        build();
        fill();
        host.run("vellelio crown swing 0 64 0 0,3");
        // One block six above the anvil is roof enough: the reason is SKY_HIDDEN and the inputs
        // stay FILLED.
        host.line(".place Alice 0 70 0 minecraft:stone_bricks");
        host.tick(150);
        List<String> out = status();
        assertTrue(out.get(4).endsWith("reason SKY_HIDDEN"), out.toString());
        assertEquals(FILLED, out.get(5));
    }

    @Test
    void swingNoneHandsTheMountsBackToRedstone() {
        build();
        // The chord can be swung in without any inputs; after 25 ticks status matches it to
        // starlit_iron.
        host.run("vellelio crown swing 0 64 0 0,3");
        host.tick(25);
        assertEquals("Chord in: [0, 3] = vellelio:starlit_iron", status().get(3));
        // none hands both mounts back to redstone; 25 ticks later the lenses are out again and the
        // chord is empty.
        assertEquals(List.of("Mounts follow redstone again (2)"), host.run("vellelio crown swing 0 64 0 none"));
        host.tick(25);
        List<String> out = status();
        assertEquals("Mounts 2: -2, 65, -4=stone(out) 0, 65, -4=arcane(out)", out.get(2));
        assertEquals("Chord in: []", out.get(3));
        // Lens 9 is outside 0..8, so the whole list is refused with the usage line.
        assertEquals(List.of("Lenses are a comma list of 0..8, or none"), host.run("vellelio crown swing 0 64 0 0,9"));
    }

    @Test
    void chordsListsTheLibrary() {
        host = Host.start(dir);
        assertEquals(List.of("Chord library: 2 chords", "  1: vellelio:starlit_iron [0, 3]", "  2: vellelio:anchor_chord [0, 7]"),
                host.run("vellelio crown chords"));
    }

    @Test
    void aChordsFileWithAClashIsRejectedWhole() throws IOException {
        host = Host.start(dir);
        // ore_wash uses lenses 3 and 0, the same set as starlit_iron's 0 and 3, while plate on its
        // own would be valid.
        Path file = Files.writeString(dir.resolve("chords.json"),
                "{\"ore_wash\": {\"lenses\": [3, 0], \"signal\": 5}, \"plate\": {\"lenses\": [2], \"signal\": 6}}");
        URL url = file.toUri().toURL();
        ResourceManager data = host.server().getResourceManager();
        // Wraps the server's resource manager so that listing a folder also yields the temp file
        // as zeta:vellelio_crown/chords.json, when that path is under the asked folder and passes
        // the filter.
        ResourceManager withPack = new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation id) {
                return data.getResource(id);
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>(data.listResources(folder, filter));
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zeta", "vellelio_crown/chords.json");
                if (id.getPath().startsWith(folder + "/") && filter.test(id)) {
                    out.put(id, new Resource(url));
                }
                return out;
            }
        };
        // Only the chord loader is reloaded against the wrapped manager. The clash rejects the
        // whole zeta file, plate included, and the library keeps its two chords.
        PreparableReloadListener.reloadAll(withPack, List.of(new ChordLibraryLoader()));
        assertEquals(List.of("Chord library: 2 chords, rejected: [zeta:chords: zeta:ore_wash has the same lenses as vellelio:starlit_iron]",
                "  1: vellelio:starlit_iron [0, 3]", "  2: vellelio:anchor_chord [0, 7]"), host.run("vellelio crown chords"));
    }
}
