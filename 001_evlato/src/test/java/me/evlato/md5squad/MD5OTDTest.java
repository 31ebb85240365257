/*
 * Drives the MD5OTD plug-in through md5 command lines and checks what the sender, the console and
 * server-list pings see. JUnit makes a new test instance for each test method, so each test gets
 * its own Server, and enable loads the plug-in into it first. run gives each call a fresh reply
 * list, so replies are checked apart from the console list.
 */
package me.evlato.md5squad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Sender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs MD5OTD as the stand-in server loads it from this part's plugin.yml. */
class MD5OTDTest {
    private static final String REFUSED = ChatColor.RED + "Not enough permissions to execute this command!";
    private final List<String> console = new ArrayList<>();
    /**
     * The console's output goes here, and broadcastMessage sends to the console, so the spam test
     * counts broadcasts in this list.
     */
    private final Server server = new Server(console::add);

    @BeforeEach
    void enable() throws Exception {
        // The test class loader is used so the plugin.yml on the test classpath is found; load
        // also runs onEnable, so commands have executors before any test dispatches.
        server.load(getClass().getClassLoader());
    }

    /** Runs line as a sender that is op or not and is granted only grant, if any. */
    private List<String> run(boolean op, String grant, String line) {
        List<String> got = new ArrayList<>();
        Sender sender = new Sender(server, op, got::add);
        // Server.hasPermission also switches on the children that a registered node gives, so one
        // granted node can open several sub-commands.
        if (grant != null)
            sender.grants.put(grant, true);
        server.dispatch(sender, line);
        return got;
    }

    @Test
    void missingAndUnknownSubCommands() {
        // A bare "md5" reaches the executor with an empty args array, because dispatch copies only
        // the words after the first.
        assertEquals(List.of(ChatColor.RED + "No sub-command provided!", ChatColor.RED + "Do /md5 help for help"), run(true, null, "md5"));
        assertEquals(List.of(ChatColor.RED + "Unknown sub-command '" + ChatColor.GOLD + "nonsense" + ChatColor.RED + "'!"), run(true, null, "md5 nonsense"));
    }

    @Test
    void helpNeedsPermission() {
        // Only the second help line is checked, and it must carry the version.
        assertEquals(ChatColor.GOLD + "Version" + ChatColor.AQUA + " 1.0.0", run(true, null, "md5 help").get(1));
        // A non-op with no grants is refused, because a node that has no grant falls back to its
        // OP default.
        assertEquals(List.of(ChatColor.RED + "Not enough permissions to display help!"), run(false, null, "md5 help"));
    }

    @Test
    void iconKeepsBackup() throws Exception {
        // Both paths are relative to the working directory. The old icon holds plain text, not an
        // image, so only its bytes are compared after it moves to the backup.
        File icon = new File("server-icon.png"), backup = new File("server-icon-backup.png");
        Files.writeString(icon.toPath(), "old icon");
        assertEquals(ChatColor.GREEN + "Server icon successfully set!", run(true, null, "md5 icon").get(0));
        assertEquals("old icon", Files.readString(backup.toPath()));
        // ImageIO.read gives null for data it cannot read, so the size checks also prove a real
        // image was written.
        BufferedImage written = ImageIO.read(icon);
        assertEquals(64, written.getWidth());
        assertEquals(64, written.getHeight());
    }

    @Test
    void motdToggles() throws Exception {
        assertEquals("A Minecraft Server", server.ping().getMotd());
        run(true, null, "md5 motd");
        assertEquals(ChatColor.GOLD + "@md_5 and his squad FTW!!!", server.ping().getMotd());
        run(true, null, "md5 motd");
        assertEquals("A Minecraft Server", server.ping().getMotd());
    }

    @Test
    void spamBroadcastsEvery100TicksWhileOn() {
        String spam = ChatColor.GOLD + "md_5 has taken over!!!";
        run(true, null, "md5 spam");
        // With period 100, a task that first runs at tick 0 runs again at ticks 100 and 200, which
        // gives the 3 broadcasts counted below.
        for (int i = 0; i < 300; i++)
            server.tick();
        assertEquals(3, Collections.frequency(console, spam));
        run(true, null, "md5 spam");
        // The list is cleared after spam is turned off, so the next 300 ticks must add nothing.
        // The Server cannot cancel a task, so the toggle itself must stop the broadcast.
        console.clear();
        for (int i = 0; i < 300; i++)
            server.tick();
        assertTrue(console.isEmpty());
    }

    @Test
    void md5GrantsTheSubCommands() {
        for (String sub : List.of("help", "icon", "motd", "spam")) {
            // The sub-command name is the assertion message, so a failure shows which one broke. A
            // first reply not in red means the md5 grant let it through.
            assertFalse(run(false, "md5", "md5 " + sub).get(0).startsWith(ChatColor.RED.toString()), sub);
            assertTrue(run(false, null, "md5 " + sub).get(0).startsWith(ChatColor.RED + "Not enough permissions"), sub);
        }
    }
}
