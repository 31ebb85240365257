// Stand-in for the Bukkit API, not the real server: what a server-list ping is answered with.
package org.bukkit.event.server;

import org.bukkit.util.CachedServerIcon;

public class ServerListPingEvent {
    private String motd;
    private CachedServerIcon icon;

    public ServerListPingEvent(String motd) {
        this.motd = motd;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public CachedServerIcon getServerIcon() {
        return icon;
    }

    public void setServerIcon(CachedServerIcon icon) {
        this.icon = icon;
    }
}
