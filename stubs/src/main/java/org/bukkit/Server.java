// Stand-in for the Bukkit server and its API, not the real server. It loads one plug-in jar the
// way the server does (plugin.yml, main class, commands, permissions, onEnable), ticks 20 times a
// second on its main thread and runs console lines there: a command, "ping" for a server-list
// ping, or "stop".
package org.bukkit;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.Sender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.CachedServerIcon;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Sender console;
    private long tick;

    /** The console is op and hands what it is sent to out. */
    public Server(Consumer<String> out) {
        console = new Sender(this, true, out);
        // Each new Server here replaces the one Bukkit.getServer returns, which each test's fresh
        // Server needs; Bukkit's setServer throws once a server is already set.
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out::println);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;)
                    lines.add(line);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime();;) {
            server.tick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            for (String line; (line = lines.poll(next - System.nanoTime(), TimeUnit.NANOSECONDS)) != null;) {
                if (line.trim().equals("stop"))
                    System.exit(0);
                server.console(line);
            }
        }
    }

    /** Reads plugin.yml through loader, makes its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getConstructor().newInstance();
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()
                .forEach(name -> commands.put(name, new PluginCommand()));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((name, node) -> {
            Permission perm = new Permission(name);
            // Here any default other than op throws, because this stub's PermissionDefault has
            // only OP; Bukkit also accepts true, false and not op.
            perm.setDefault(PermissionDefault.valueOf(String.valueOf(node.getOrDefault("default", "op")).toUpperCase()));
            perm.getChildren().putAll((Map<String, Boolean>) node.getOrDefault("children", Map.of()));
            addPermission(perm);
        });
        plugin.onEnable();
    }

    /** One console line: "ping", or a command run by the console. */
    private void console(String line) throws ReflectiveOperationException {
        if (line.trim().equals("ping")) {
            ServerListPingEvent ping = ping();
            console.sendMessage("MOTD: " + ping.getMotd());
            console.sendMessage("Icon: " + (ping.getServerIcon() == null ? "none" : ping.getServerIcon()));
        } else if (!line.isBlank()) {
            dispatch(console, line);
        }
    }

    /** Runs a command line such as "md5 hash a b" as sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null)
            sender.sendMessage("Unknown command '" + words[0] + "'.");
        else
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A client's server-list ping: starts with the server's own MOTD and no icon. */
    public ServerListPingEvent ping() throws ReflectiveOperationException {
        ServerListPingEvent event = new ServerListPingEvent("A Minecraft Server");
        for (Map.Entry<Method, Listener> handler : handlers.entrySet())
            if (handler.getKey().getParameterTypes()[0].isInstance(event))
                handler.getKey().invoke(handler.getValue(), event);
        return event;
    }

    /** One tick: runs each task that is due. */
    public void tick() {
        for (Task task : tasks)
            if (task.due == tick) {
                task.due += task.period;
                task.run.run();
            }
        tick++;
    }

    /** A node that sender was granted gives its value, and passes a registered node's children on. */
    public boolean hasPermission(boolean op, Map<String, Boolean> grants, Permission perm) {
        Map<String, Boolean> effective = new HashMap<>();
        grants.forEach((name, value) -> attach(effective, name, value));
        Boolean value = effective.get(perm.getName());
        return value != null ? value : op && perm.getDefault() == PermissionDefault.OP;
    }

    private void attach(Map<String, Boolean> effective, String name, boolean value) {
        effective.put(name, value);
        Permission registered = permissions.get(name);
        if (registered != null)
            registered.getChildren().forEach((child, childValue) -> attach(effective, child, childValue == value));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * The server itself serves as plug-in manager and scheduler here, while Bukkit hands out
     * separate objects for each.
     */
    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    /**
     * Only the console gets the message, and nothing is returned; Bukkit also sends it to each
     * online player and returns how many got it.
     */
    public void broadcastMessage(String message) {
        console.sendMessage(message);
    }

    /** Takes a 64x64 image only. */
    public CachedServerIcon loadServerIcon(BufferedImage image) throws Exception {
        if (image.getWidth() != 64 || image.getHeight() != 64)
            throw new IllegalArgumentException("A server icon must be 64x64");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new CachedServerIcon(png.toByteArray());
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods())
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.put(method, listener);
            }
    }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName(), perm) != null)
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined");
    }

    @Override
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, tick + delay, period));
        return tasks.size();
    }

    private static final class Task {
        final Runnable run;
        final long period;
        long due;

        Task(Runnable run, long due, long period) {
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }
}
