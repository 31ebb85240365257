// Stand-in for the Bukkit API, not the real server: holds the one running stand-in Server.
package org.bukkit;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    static void setServer(Server server) {
        Bukkit.server = server;
    }
}
