/*
 * Bukkit plugin that registers one /md5 command whose sub-commands toggle a custom server-list
 * MOTD, toggle a repeating chat broadcast, and replace server-icon.png with an embedded image
 * after backing up the current one. The two boolean flags are the only shared state: the command
 * executor flips them, and the ping listener and scheduled task read them. onEnable wires all
 * three, so nothing is active before it runs. Each sub-command checks its own permission node, and
 * every node defaults to operators.
 */
package me.evlato.md5squad;

import java.io.File;
import java.nio.file.Files;

import me.evlato.md5utils.Picture;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public class MD5OTD extends JavaPlugin {

    /**
     * Root node; the static block makes it the parent of the four specific nodes, so granting it
     * grants them all.
     */
    public static final Permission all = new Permission("md5");
    public static final Permission setIcon = new Permission("md5.icon");
    public static final Permission motd = new Permission("md5.motd");
    public static final Permission spamP = new Permission("md5.spam");
    public static final Permission help = new Permission("md5.help");

    static { 
        all.setDefault(PermissionDefault.OP);
        setIcon.setDefault(PermissionDefault.OP);
        motd.setDefault(PermissionDefault.OP);
        help.setDefault(PermissionDefault.OP);
        spamP.setDefault(PermissionDefault.OP);
        // The true value means holding the parent grants this child.
        setIcon.addParent(all, true);
        motd.addParent(all, true);
        spamP.addParent(all, true);
        help.addParent(all, true);
    }

    @SuppressWarnings("deprecation")
	private class MOTDEvent implements Listener {
        @EventHandler
        public void onMOTDGet(ServerListPingEvent pingE) {
            if (motdOn)
                pingE.setMotd(ChatColor.GOLD + "@md_5 and his squad FTW!!!");
        }
    }

    /**
     * Both flags start false, so the plugin changes nothing visible until a sender toggles one.
     */
    private boolean motdOn = false;
    private boolean spam = false;

    @Override
    @SuppressWarnings("deprecation")
    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(new MOTDEvent(), this);
        // Runs every 100 ticks (about five seconds at 20 ticks per second), starting at once. The
        // task keeps running either way and only checks the flag, so toggling spam needs no
        // rescheduling.
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            if (spam)
                this.getServer().broadcastMessage(ChatColor.GOLD + "md_5 has taken over!!!");
        }, 0, 100);
        // The md5 command must be declared in the plugin descriptor for getCommand to find it.
        // Every branch returns true, so Bukkit never prints the command's usage text.
        this.getCommand("md5").setExecutor((sender, command, label, args) -> {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "No sub-command provided!");
                sender.sendMessage(ChatColor.RED + "Do /md5 help for help");
                return true;
            }
            // Sub-command matching ignores case, and arguments after the first are ignored by
            // every branch; help does its own permission check.
            if (args[0].equalsIgnoreCase("help"))
                return help(sender);
            if (args[0].equalsIgnoreCase("servericon") || args[0].equalsIgnoreCase("icon")) {
                if (!sender.hasPermission(setIcon)) {
                    sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
                    return true;
                }
                // A relative path, resolved against the server's working directory.
                File serverIcon = new File("server-icon.png");
                if (serverIcon.exists()) {
                    File serverBackup = new File("server-icon-backup.png");
                    try {
                        // Files.copy without options refuses to overwrite an existing target, so
                        // the old backup is removed first; only the most recent icon is kept as
                        // backup.
                        if (serverBackup.exists())
                            serverBackup.delete();
                        Files.copy(serverIcon.toPath(), serverBackup.toPath());
                    } catch (Exception exc) {
                        sender.sendMessage(ChatColor.RED + "Couldn't make backup!!!");
                        exc.printStackTrace();
                        return true;
                    }
                    // Reached only when the backup succeeded, so the current icon is never lost.
                    serverIcon.delete();
                }
                try {
                    // If the embedded image failed to decode, ImageIO.write throws
                    // IllegalArgumentException on the null image, which lands in the catch below.
                    Picture.copy(Picture.serverIcon, serverIcon);
                    sender.sendMessage(ChatColor.GREEN + "Server icon successfully set!");
                    sender.sendMessage(ChatColor.GREEN + "Server might need reload!");
                } catch (Exception exc) {
                    sender.sendMessage(ChatColor.RED + "Random error occured!");
                    exc.printStackTrace();
                }
                return true;
            }
            if (args[0].equalsIgnoreCase("motd")) {
                if (sender.hasPermission(motd)) {
                    // A plain toggle, so running the sub-command twice restores the earlier state.
                    motdOn = !motdOn;
                    sender.sendMessage(ChatColor.GREEN + "md_5 MOTD " + (motdOn ? "enabled" : "disabled") + "!");
                } else {
                    sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
                }
                return true;
            }
            if (args[0].equalsIgnoreCase("spam")) {
                if (sender.hasPermission(spamP)) {
                    spam = !spam;
                    if (spam)
                        sender.sendMessage(ChatColor.GREEN + "md_5 spam enabled!");
                    else
                        sender.sendMessage(ChatColor.GREEN + "md_5 spam disabled!");
                } else {
                    sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
                }
                return true;
            }
            // Reached for any first argument not matched above.
            sender.sendMessage(ChatColor.RED + "Unknown sub-command '" + ChatColor.GOLD + args[0] + ChatColor.RED + "'!");
            return true;
        });
    }

    /**
     * Returns true in both cases so the executor can return its result directly.
     */
    private boolean help(CommandSender sender) {
        if (!sender.hasPermission(help)) {
            sender.sendMessage(ChatColor.RED + "Not enough permissions to display help!");
            return true;
        }
        sender.sendMessage(ChatColor.GOLD + "[MD5OTD]" + ChatColor.AQUA + " A plugin dedicated to md_5 and the md_5 squad");
        sender.sendMessage(ChatColor.GOLD + "Version" + ChatColor.AQUA + " 1.0.0");
        sender.sendMessage(ChatColor.GOLD + "Author: " + ChatColor.AQUA + "exampledev" + ChatColor.GOLD + " or " + ChatColor.AQUA + "exampledv" + ChatColor.GOLD + " on SpigotMC!");
        sender.sendMessage(ChatColor.AQUA + "--------COMMANDS--------");
        sender.sendMessage(ChatColor.GOLD + "/md5 help" + ChatColor.AQUA + " : Display this help message!");
        sender.sendMessage(ChatColor.GOLD + "/md5 [servericon|icon]" + ChatColor.AQUA + " : Set the server icon while keeping a backup!");
        sender.sendMessage(ChatColor.GOLD + "/md5 motd" + ChatColor.AQUA + " : Change the MOTD to '" + ChatColor.GOLD + "@md_5 and his squad FTW!!!" + ChatColor.AQUA + "'!");
        sender.sendMessage(ChatColor.GOLD + "/md5 spam" + ChatColor.AQUA + " : Brodcast '" + ChatColor.GOLD + "md_5 has taken over!!!" + ChatColor.AQUA + "'!");
        sender.sendMessage(ChatColor.AQUA + "---------PERMS---------");
        sender.sendMessage(ChatColor.GOLD + "md5" + ChatColor.AQUA + " : Gives all other permissions!");
        sender.sendMessage(ChatColor.GOLD + "md5.help" + ChatColor.AQUA + " : Gives permissions for this help!");
        sender.sendMessage(ChatColor.GOLD + "md5.icon" + ChatColor.AQUA + " : Gives permissions to set the server icon!");
        sender.sendMessage(ChatColor.GOLD + "md5.motd" + ChatColor.AQUA + " : Gives permission to toggle the @md_5 MOTD!");
        sender.sendMessage(ChatColor.GOLD + "md5.spam" + ChatColor.AQUA + " : Gives permission to spam chat!");
        return true;
    }
}
