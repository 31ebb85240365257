// Stand-in server's own command sender (not part of the Bukkit API): the console, or a test's
// sender. It is op or not, holds its granted nodes and hands what it is sent to out.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.permissions.Permission;

public class Sender implements CommandSender {
    public final Map<String, Boolean> grants = new HashMap<>();
    private final Server server;
    private final boolean op;
    private final Consumer<String> out;

    public Sender(Server server, boolean op, Consumer<String> out) {
        this.server = server;
        this.op = op;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.accept(message);
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return server.hasPermission(op, grants, perm);
    }
}
