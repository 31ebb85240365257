// Stand-in for the Bukkit API, not the real server: a server icon held as PNG data.
package org.bukkit.util;

public class CachedServerIcon {
    private final byte[] png;

    public CachedServerIcon(byte[] png) {
        this.png = png;
    }

    @Override
    public String toString() {
        return "64x64 PNG, " + png.length + " bytes";
    }
}
