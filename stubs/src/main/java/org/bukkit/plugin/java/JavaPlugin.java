// Stand-in for the Bukkit API, not the real server: a plug-in's main class, made by the Server
// that loads it.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private final Server server = Bukkit.getServer();

    public Server getServer() {
        return server;
    }

    /** The command of that name that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public void onEnable() {
    }
}
