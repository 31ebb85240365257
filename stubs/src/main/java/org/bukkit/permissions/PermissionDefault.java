// Stand-in for the Bukkit API, not the real server: OP, the one default that is used here.
package org.bukkit.permissions;

public enum PermissionDefault {
    OP
}
