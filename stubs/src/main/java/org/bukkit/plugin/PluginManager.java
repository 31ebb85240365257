// Stand-in for the Bukkit API, not the real server.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
    void registerEvents(Listener listener, JavaPlugin plugin);

    /** Throws IllegalArgumentException when a node of that name is registered already. */
    void addPermission(Permission perm);
}
