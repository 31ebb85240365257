/*
 * A Bukkit plugin that toggles three server-wide behaviours and offers hashing tools, all through
 * the single /md5 command. onEnable wires everything up: it registers a ping listener, schedules a
 * repeating broadcast task, installs the command executor and adds the permission nodes to the
 * plugin manager. The three boolean flags are the only mutable shared state. The command executor
 * flips them, and the listener and the scheduled task read them. The hash and digest sub-commands
 * pass their hex formatting to Hashing.
 */
package me.evlato.md5squad;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.evlato.md5utils.Hashing;
import me.evlato.md5utils.Picture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.CachedServerIcon;

public class MD5OTD extends JavaPlugin {
    /**
     * Root node. The static block makes it the parent of every sub-command permission, so granting
     * it grants all of them.
     */
    public static final Permission all = new Permission("md5");
    public static final Permission setIcon = new Permission("md5.icon"),
    motd = new Permission("md5.motd"),
    spamP = new Permission("md5.spam"),
    hash = new Permission("md5.hash"),
    digest = new Permission("md5.digest"),
    help = new Permission("md5.help");
    static {
    	// Every node defaults to OP, so non-operators get no sub-command unless a permission
    	// plugin grants one. The addParent(all, true) calls below make each child true whenever
    	// the root node is held.
    	all.setDefault(PermissionDefault.OP);
    	setIcon.setDefault(PermissionDefault.OP);
    	motd.setDefault(PermissionDefault.OP);
    	spamP.setDefault(PermissionDefault.OP);
    	hash.setDefault(PermissionDefault.OP);
    	digest.setDefault(PermissionDefault.OP);
    	help.setDefault(PermissionDefault.OP);
    	setIcon.addParent(all, true);
    	motd.addParent(all, true);
    	spamP.addParent(all, true);
    	hash.addParent(all, true);
    	digest.addParent(all, true);
    	help.addParent(all, true);
    }
    
    /**
     * All three start off on each enable. Only the command executor changes them, so a toggle
     * takes effect on the next ping or the next broadcast cycle.
     */
    private boolean motdOn = false, icon = false, spam = false;
    
    /**
     * A non-static inner class, so it can read the outer flags and reach the plugin's server
     * through MD5OTD.this.
     */
    private class MOTDEvent implements Listener {

        @EventHandler
        public void onMOTDGet(ServerListPingEvent pingE) {
            // The two overrides are independent. With both flags off, the ping reply is left
            // untouched.
            if (motdOn) {
                pingE.setMotd(ChatColor.GOLD + "@md_5 and his squad FTW!!!");
            }
            if (icon) {
                pingE.setServerIcon(loadIcon());
            }
        }

        /**
         * The icon is loaded again on every ping rather than cached. Any exception yields null,
         * which onMOTDGet passes straight to setServerIcon.
         */
        public CachedServerIcon loadIcon() {
            try {
                return MD5OTD.this.getServer().loadServerIcon(Picture.serverIcon);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    @Override
    public void onEnable() {
    	this.getServer().getPluginManager().registerEvents(new MOTDEvent(), this);
    	// No initial delay and a period of 100 ticks, which is every 5 seconds at the standard 20
    	// ticks per second. The task always runs, and only the spam flag decides whether it
    	// broadcasts.
    	this.getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
    		if (spam) this.getServer().broadcastMessage(ChatColor.GOLD + "md_5 has taken over!!!");
    	}, 0, 100);
    	// Sub-command names are matched case-insensitively in order, ending in the unknown
    	// sub-command reply. Every branch returns true, so errors reach the sender as messages
    	// rather than as Bukkit's usage text.
    	this.getCommand("md5").setExecutor((sender, command, label, args) -> {
    		if (args.length == 0) {
    			sender.sendMessage(ChatColor.RED + "No sub-command provided!");
    			sender.sendMessage(ChatColor.RED + "Do /md5 help for help");
    			return true;
    		}
    		if (args[0].equalsIgnoreCase("help")) {
    			return help(sender);
    		}
    		if (args[0].equalsIgnoreCase("servericon") ||
    			args[0].equalsIgnoreCase("icon")) {
    			// The check is against the child node; a sender holding only the root node passes
    			// through the parent link set in the static block.
    			if (sender.hasPermission(setIcon)) {
    				icon = !icon;
    				sender.sendMessage(ChatColor.GREEN + "md_5 icon " + (icon ? "enabled" : ChatColor.RED + "disabled") + ChatColor.GREEN + "!");
    			} else {
    				sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
    			}
    			return true;
    		}
    		if (args[0].equalsIgnoreCase("motd")) {
    			if (sender.hasPermission(motd)) {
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
    				if (spam) {
	    				sender.sendMessage(ChatColor.GREEN + "md_5 spam enabled!");
    				} else {
	    				sender.sendMessage(ChatColor.GREEN + "md_5 spam disabled!");
    				}
    			} else {
    				sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
    			}
    			return true;
    		}
    		if (args[0].equalsIgnoreCase("hash")) {
    			if (sender.hasPermission(hash)) {
    				if (args.length == 1) {
        				sender.sendMessage(ChatColor.AQUA + "The hash of '' is: " + ChatColor.RED + Hashing.hash(""));
    				} else {
    					// Drops the sub-command word and rejoins the rest with single spaces. For
    					// example, args {"hash","hello","world"} hashes "hello world", shown as
    					// uppercase hex by Hashing.hash.
    					String[] cut = new String[args.length - 1];
    					System.arraycopy(args, 1, cut, 0, cut.length);
    					String text = this.join(cut, " ");
        				sender.sendMessage(ChatColor.AQUA + "The hash of '" + text + "' is: " + ChatColor.RED + Hashing.hash(text));
    				}
    			} else {
    				sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
    			}
    			return true;
    		}
    		
    		if (args[0].equalsIgnoreCase("digest")) {
    			if (sender.hasPermission(digest)) {
    				// args[1] is passed as the algorithm name to MessageDigest.getInstance, for
    				// example "SHA-256". An unknown name is reported to the sender instead of
    				// being thrown.
    				if (args.length < 2) {
    					sender.sendMessage(ChatColor.RED + "No digest algorithm provided!");
    					return true;
    				}
    				MessageDigest md = null;
    				
    				try {
                        md = MessageDigest.getInstance(args[1]);
    				} catch (NoSuchAlgorithmException e) {
    					sender.sendMessage(ChatColor.RED + "Digest algorithm '" + ChatColor.GOLD + args[1] + ChatColor.RED + "' not found!");
    					return true;
    				}
    				
    				// getInstance either returns an instance or throws, so this branch is only a
    				// defensive guard.
    				if (md == null) {
    					sender.sendMessage(ChatColor.RED + "Internal Error!");
    					return true;
    				}
    				
    				// With no text the empty string is hashed. The output is lowercase hex from
    				// Hashing.toString, unlike the uppercase output of the hash sub-command.
    				if (args.length == 2) {
    					String hash = Hashing.toString(md.digest("".getBytes(StandardCharsets.UTF_8)));
    					sender.sendMessage(ChatColor.AQUA + "The hash of ' ' is : " + ChatColor.RED + hash);
    				} else {
    					// The text starts at args[2], after the sub-command and the algorithm
    					// name.
    					String[] cut = new String[args.length - 2];
    					System.arraycopy(args, 2, cut, 0, cut.length);
    					String text = this.join(cut, " ");
    					String hash = Hashing.toString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
	    				sender.sendMessage(ChatColor.AQUA + "The hash of '" + ChatColor.RED + text + ChatColor.AQUA + "' is: " + ChatColor.RED + hash);
    				}
    			} else {
    				sender.sendMessage(ChatColor.RED + "Not enough permissions to execute this command!");
    			}
    			return true;
    		}
    		sender.sendMessage(ChatColor.RED + "Unknown sub-command '" + ChatColor.GOLD + args[0] + ChatColor.RED + "'!");
    		return true;
    	});
    	
    	// getFields returns only public fields, inherited ones included. The type and static
    	// filter below picks out the permission constants.
    	Field[] fields = MD5OTD.class.getFields();
    	
    	// Register every public static Permission field
    	for (Field f : fields) {
    		if (f.getType() == Permission.class && Modifier.isStatic(f.getModifiers())) {
    			try {
    				// f.get(null) works because the field is static. A failure on one field is
    				// printed, and the loop goes on with the remaining fields.
    				Bukkit.getServer().getPluginManager().addPermission((Permission) f.get(null));
    			} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
    		}
    	}
    }
    
    /**
     * Needs a non-empty array, because the last element is appended outside the loop; both callers
     * pass at least one word. For {"a","b","c"} and " ", the loop appends "a " and "b ", then "c"
     * is added.
     */
    private String join(String[] cut, String separator) {
    	StringBuilder b = new StringBuilder();
    	for (int i = 0 ; i < cut.length - 1; i++) {
    		b.append(cut[i]); b.append(separator);
    	}
    	return b.append(cut[cut.length - 1]).toString();
    }
    /**
     * Always returns true, so the executor never reports failure to Bukkit. Without md5.help the
     * sender gets only the refusal line.
     */
    private boolean help(CommandSender sender) {
    	if (sender.hasPermission(help)) {
    		sender.sendMessage(ChatColor.GOLD + "[MD5OTD]" + ChatColor.AQUA + " A plugin dedicated to md_5 and the md_5 squad");
    		sender.sendMessage(ChatColor.GOLD + "Version" + ChatColor.AQUA + " 1.2.0");
    		sender.sendMessage(ChatColor.GOLD + "Author: " + ChatColor.AQUA + "pluginauthor" + ChatColor.GOLD + " or " + ChatColor.AQUA + "pluginauth" + ChatColor.GOLD + " on SpigotMC!");
    		sender.sendMessage(ChatColor.AQUA + "--------COMMANDS--------");
    		sender.sendMessage(ChatColor.GOLD + "/md5 help" + ChatColor.AQUA + " : Display this help message!");
    		sender.sendMessage(ChatColor.GOLD + "/md5 [servericon|icon]" + ChatColor.AQUA + " : Set the server icon while keeping a backup!");
    		sender.sendMessage(ChatColor.GOLD + "/md5 motd" + ChatColor.AQUA + " : Change the MOTD to '" + ChatColor.GOLD + "@md_5 and his squad FTW!!!" + ChatColor.AQUA + "'!");
    		sender.sendMessage(ChatColor.GOLD + "/md5 spam" + ChatColor.AQUA + " : Brodcast '" + ChatColor.GOLD + "md_5 has taken over!!!" + ChatColor.AQUA + "'!");
    		sender.sendMessage(ChatColor.GOLD + "/md5 hash [text]" + ChatColor.AQUA + " : Hash something with MD5!!!");
    		sender.sendMessage(ChatColor.GOLD + "/md5 digest [algorithm] [text]" + ChatColor.AQUA + " : Hash something with a given algorithm!!!");
    		sender.sendMessage(ChatColor.AQUA + "---------PERMS---------");
    		sender.sendMessage(ChatColor.GOLD + "md5" + ChatColor.AQUA + " : Gives all other permissions!");
    		sender.sendMessage(ChatColor.GOLD + "md5.help" + ChatColor.AQUA + " : Gives permissions for this help!");
    		sender.sendMessage(ChatColor.GOLD + "md5.icon" + ChatColor.AQUA + " : Gives permissions to set the server icon!");
    		sender.sendMessage(ChatColor.GOLD + "md5.motd" + ChatColor.AQUA + " : Gives permission to toggle the @md_5 MOTD!");
    		sender.sendMessage(ChatColor.GOLD + "md5.spam" + ChatColor.AQUA + " : Gives permission to spam chat!");
    		sender.sendMessage(ChatColor.GOLD + "md5.hash" + ChatColor.AQUA + " : Gives permission hash with MD5!");
    		sender.sendMessage(ChatColor.GOLD + "md5.digest" + ChatColor.AQUA + " : Gives permission hash with a custom algorithm!");
    	} else {
    		sender.sendMessage(ChatColor.RED + "Not enough permissions to display help!");
    	}
    	return true;
    }
}
