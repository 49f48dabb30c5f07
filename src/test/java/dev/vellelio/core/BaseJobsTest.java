/*
 * Drives the mod's server commands through a host server started in a temporary folder, with one
 * fresh server per test. Each test checks the lines a command prints, the RESTART marker file in
 * that folder, whether the host has halted, and how the server config file is written and read
 * back. Each test keeps its server in the host field so the after-each step can stop it, even when
 * an assertion fails part way.
 */
package dev.vellelio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [base], run from the start in the host example. */
class BaseJobsTest {
    @TempDir
    Path dir;
    /**
     * Null until a test starts a server; stop skips null, so a test that fails before starting one
     * still tears down.
     */
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    void vellelioListsItsSubcommands() {
        host = Host.start(dir);
        List<String> out = host.run("vellelio");
        assertEquals("Firmament Ages commands", out.get(0));
        assertTrue(out.contains("/vellelio ages simulate (grant|revoke)"), out.toString());
        assertTrue(out.contains("/vellelio selftest [<suite>]"), out.toString());
    }

    @Test
    void stopAsksThenConfirmHaltsAndDeletesTheMarker() throws Exception {
        host = Host.start(dir);
        // With no stop pending a bare confirm is refused, so the later confirm works only because
        // /stop asked first.
        assertTrue(host.run("stop confirm").get(0).startsWith("Nothing to confirm: "));
        // The marker is written by hand so the test can check that a confirmed stop deletes it.
        Files.writeString(dir.resolve("RESTART"), "x");
        assertTrue(host.run("/stop").get(0).startsWith("Really stop? Run /stop confirm within 30 seconds."));
        assertFalse(host.halted());
        host.run("/stop confirm");
        assertTrue(host.halted());
        assertFalse(Files.exists(dir.resolve("RESTART")));
    }

    @Test
    void restartWritesTheMarkerCountsDownAndHalts() {
        host = Host.start(dir);
        host.run("restart");
        assertTrue(Files.exists(dir.resolve("RESTART")));
        assertEquals(List.of("A restart is already counting down."), host.run("restart"));
        // Four hundred ticks is twenty seconds at the usual twenty ticks a second, long enough for
        // the countdown to reach its halt. The expected list also shows that nine down to six are
        // not announced and that the last line is singular.
        host.tick(400);
        assertTrue(host.halted());
        List<String> said = host.output().stream().filter(l -> l.startsWith("Server restarts in")).toList();
        assertEquals(List.of("Server restarts in 10 seconds", "Server restarts in 5 seconds", "Server restarts in 4 seconds",
                "Server restarts in 3 seconds", "Server restarts in 2 seconds", "Server restarts in 1 second"), said);
    }

    @Test
    void agesSimulateChangesOnlyTheWorldsAgeState() {
        // The debug section turns simulation on; without it the same command gets the refusal
        // checked in the next test.
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        assertEquals(List.of("Granted age_2; the world's Ages are now dawn, age_2"), host.run("vellelio ages simulate grant age_2"));
        assertEquals(List.of("Revoked age_2; the world's Ages are now dawn"), host.run("vellelio ages simulate revoke age_2"));
    }

    @Test
    void agesSimulateIsRefusedWithoutTheSetting() {
        host = Host.start(dir);
        assertEquals(List.of("Debug command: set debug.allowSimulate = true in vellelio-server.toml"),
                host.run("vellelio ages simulate grant age_2"));
    }

    @Test
    void selftestReportsTheSuitesItHas() {
        host = Host.start(dir);
        List<String> out = host.run("vellelio selftest loot");
        assertTrue(out.get(0).startsWith("loot/loot_filter_runs_last: "), out.toString());
        // The summary counts are matched by pattern, so the test holds however many loot checks
        // pass or fail.
        assertTrue(out.get(out.size() - 1).matches("Self-test: \\d+ passed, \\d+ failed"), out.toString());
        assertEquals(List.of("No self-test suite 'nope'"), host.run("vellelio selftest nope"));
    }

    @Test
    void serverConfigIsWrittenWithDefaultsAndReadOnTheNextStart() throws Exception {
        host = Host.start(dir);
        Path cfg = dir.resolve("world/serverconfig/vellelio-server.toml");
        String written = Files.readString(cfg);
        assertTrue(written.contains("allowSimulate = false"), written);
        host.stop();
        Files.writeString(cfg, written.replace("allowSimulate = false", "allowSimulate = true"));
        // Started without Host's config step, so the edited file stays as written; a single output
        // line starting with Granted shows the flipped setting was read.
        host = HostServer.start(dir);
        assertEquals(1, host.run("vellelio ages simulate grant age_1").size());
        assertTrue(host.output().get(host.output().size() - 1).startsWith("Granted age_1"));
    }
}
