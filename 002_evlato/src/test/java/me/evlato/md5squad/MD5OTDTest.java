/*
 * Drives this plug-in through md5 command lines and checks permission nodes, the icon and motd
 * toggles seen through pings, and the spam broadcast. It also checks hash output against
 * Hashing.hash and digest output against a fixed SHA-256 value. Each test loads a fresh Server and
 * plug-in in enable, and run gives each call its own reply list.
 */
package me.evlato.md5squad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.evlato.md5utils.Hashing;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Sender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs MD5OTD as the stand-in server loads it from this part's plugin.yml. */
class MD5OTDTest {
    /**
     * This is the lowercase hex SHA-256 digest of "abc"; both digest tests expect the reply to end
     * with it.
     */
    private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    private final List<String> console = new ArrayList<>();
    private final Server server = new Server(console::add);

    @BeforeEach
    void enable() throws Exception {
        server.load(getClass().getClassLoader());
    }

    /** Runs line as a sender that is op or not and is granted only grant, if any. */
    private List<String> run(boolean op, String grant, String line) {
        List<String> got = new ArrayList<>();
        Sender sender = new Sender(server, op, got::add);
        if (grant != null)
            sender.grants.put(grant, true);
        server.dispatch(sender, line);
        return got;
    }

    @Test
    void enableRegistersThePermissionNodes() {
        // Server.attach follows children only of registered nodes. So this passes only if the
        // granted md5 node reaches the digest node through children that were registered during
        // enable.
        assertTrue(run(false, "md5", "md5 digest SHA-256 abc").get(0).endsWith(SHA256_ABC));
        assertEquals(List.of(ChatColor.RED + "Not enough permissions to execute this command!"), run(false, null, "md5 digest SHA-256 abc"));
    }

    @Test
    void iconToggles() throws Exception {
        run(true, null, "md5 icon");
        // Each ping starts with no icon, so a non-null icon here means the plug-in's handler set
        // one.
        assertNotNull(server.ping().getServerIcon());
        run(true, null, "md5 icon");
        assertNull(server.ping().getServerIcon());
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
        for (int i = 0; i < 300; i++)
            server.tick();
        // A period of 100 gives three runs in 300 ticks, for example at ticks 0, 100 and 200.
        assertEquals(3, Collections.frequency(console, spam));
        run(true, null, "md5 spam");
        console.clear();
        for (int i = 0; i < 300; i++)
            server.tick();
        assertTrue(console.isEmpty());
    }

    @Test
    void hashJoinsTheWords() {
        // The words after "hash" are joined with single spaces. With none at all the text is
        // empty, and a reply still comes.
        assertEquals(List.of(ChatColor.AQUA + "The hash of 'a b' is: " + ChatColor.RED + Hashing.hash("a b")), run(true, null, "md5 hash a b"));
        assertEquals(List.of(ChatColor.AQUA + "The hash of '' is: " + ChatColor.RED + Hashing.hash("")), run(true, null, "md5 hash"));
    }

    @Test
    void digestNeedsAKnownAlgorithm() {
        // The digest is printed in red as lowercase hex, the same form as SHA256_ABC.
        assertTrue(run(true, null, "md5 digest SHA-256 abc").get(0).endsWith(ChatColor.RED + SHA256_ABC));
        assertEquals(List.of(ChatColor.RED + "No digest algorithm provided!"), run(true, null, "md5 digest"));
        // An unknown algorithm name is echoed in gold inside a red error.
        assertEquals(List.of(ChatColor.RED + "Digest algorithm '" + ChatColor.GOLD + "NOPE" + ChatColor.RED + "' not found!"), run(true, null, "md5 digest NOPE x"));
    }
}
