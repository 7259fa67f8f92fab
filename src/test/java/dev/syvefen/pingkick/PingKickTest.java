/*
 * Tests the PingKick plugin by booting the stub Server in a temporary folder, feeding it
 * console-style join, quit, wait and reload commands, and comparing everything printed to the
 * captured stream. config(yaml) writes a config whose messages are short markers ('P ', 'W', 'O',
 * 'K') and drops the server, so the next run() boots a fresh one that loads that file. Output
 * builds up until the next config() call, which is why later assertions repeat lines printed by
 * earlier ones.
 */
package dev.syvefen.pingkick;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PingKickTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Collects every player message and kick line; only config() clears it.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Null means the next run() constructs a new server, which loads the plugin again.
     */
    Server server;

    Path config() {
        return tmp.getRoot().toPath().resolve("plugins/PingKick/config.yml");
    }

    void config(String yaml) throws Exception {
        // After this, run() builds a new server; the old one's tasks are never ticked again.
        server = null;
        out.reset();
        Files.createDirectories(config().getParent());
        // The caller's yaml goes last so each test can add or change keys after the fixed message
        // markers.
        Files.writeString(config(), "prefix: 'P '\nwarning: W %time% %max_ping%\nonly-warning: O %time%\nkick-reason: '&cK'\ndebug-prefix: ''\n" + yaml);
    }

    String run(String... commands) throws Exception {
        // Autoflush pushes each println into out at once, so the returned string is complete.
        if (server == null) server = new Server(tmp.getRoot(), new PrintStream(out, true, UTF_8));
        for (String command : commands) server.command(command);
        return out.toString(UTF_8);
    }

    @Test
    public void loadWritesTheDefaultConfigAndChecksEverySecond() throws Exception {
        // With the default config, 500 ms stays silent for 29 seconds; the warning appears at
        // second 30.
        assertEquals("", run("join A 500", "wait 29"));
        assertTrue(run("wait 1").startsWith("[A] §c[PingKick] §eYour ping is over 300 ms"));
        // The plugin copied the bundled config.yml unchanged because no file existed yet.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), Files.readString(config()));
    }

    @Test
    public void warnAtHalfTimeThenKickButNotLowPingOrBypass() throws Exception {
        for (String debug : new String[] {"false", "true"}) {
            config("debug: " + debug);
            // B has low ping and C has the bypass permission, so neither of them ever gets a line.
            assertEquals("", run("join A 500", "join B 20", "join C 500 pingkick.bypass", "wait 29"));
            // 29 + 30 = 59 seconds: A has been warned once, with 30 seconds left.
            assertEquals("[A] P W 30 300\n", run("wait 30"));
            // One more second reaches 60, and A is kicked with the '&cK' reason translated to §cK.
            assertEquals("[A] P W 30 300\nA was kicked: §cK\n", run("wait 1"));
        }
    }

    @Test
    public void onlyWarnWarnsAtHalfTimeAndAtTheEnd() throws Exception {
        for (String debug : new String[] {"false", "true"}) {
            config("only-warn: true\ndebug: " + debug);
            // Over 90 seconds A is warned at 30 and 60 seconds (0 left), and then again 30 seconds
            // later, instead of being kicked.
            assertEquals("[A] P O 30\n[A] P O 0\n[A] P O 30\n", run("join A 500", "join B 20", "wait 90"));
        }
    }

    @Test
    public void kickInstantlyKicksOnlyHighPing() throws Exception {
        for (String debug : new String[] {"false", "true"}) {
            config("kick-instantly: true\ndebug: " + debug);
            assertEquals("A was kicked: §cK\n", run("join A 500", "join B 20", "join C 500 pingkick.bypass", "wait 2"));
        }
    }

    @Test
    public void debugSpamsPingAndTimeLeft() throws Exception {
        config("debug: true\ndebug-spam: true");
        // Only D holds pingkick.debug, so only D gets the ping and seconds-left lines after the
        // first second.
        assertEquals("[D] §2Your current ping is: §e20\n[D] §aTime Left: §e59\n", run("join D 20 pingkick.debug", "join B 20", "wait 1"));
    }

    @Test
    public void quitAndKickResetTheTimer() throws Exception {
        config("");
        // Quitting at 20 seconds drops A's progress, so 29 more seconds after rejoining stay
        // silent.
        assertEquals("", run("join A 500", "wait 20", "quit A", "join A 500", "wait 29"));
        // 29 + 31 = 60 gives the warning and the kick; after rejoining, A is warned again at 30
        // seconds.
        assertEquals("[A] P W 30 300\nA was kicked: §cK\n[A] P W 30 300\n", run("wait 31", "join A 500", "wait 30"));
    }

    @Test
    public void reloadReadsTheEditedConfig() throws Exception {
        config("");
        run("join A 500", "wait 10");
        String edited = Files.readString(config()) + "only-warn: true";
        Files.writeString(config(), edited);
        assertEquals("[A] P O 30\n", run("reload", "wait 30"));
        // Reload only reads the file and does not rewrite it.
        assertEquals(edited, Files.readString(config()));
    }

    @Test
    public void guardStopsTheCheck() throws Exception {
        for (String guard : new String[] {"timer: 10", "max-ping: -1"}) {
            config(guard);
            // Either setting alone leaves a high-ping player untouched for a whole minute.
            assertEquals("", run("join A 500", "wait 60"));
        }
    }
}
