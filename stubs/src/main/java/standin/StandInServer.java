/*
 * Imitates a Bukkit server around one plugin: load reads plugin.yml, builds the plugin and enables
 * it, dispatch hands each line to the plugin's commands or to the built-in summon and stop, and
 * tick advances the scheduled tasks. main feeds lines from standard input into dispatch between
 * ticks.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server: one world of entities, a console, a scheduler ticked 20 times a
 * second, and one plugin loaded from its plugin.yml. Commands and ticks run on one thread.
 */
public class StandInServer implements Server {
    private final File folder;
    /** Prints to the server's output with colour codes left out. */
    private final ConsoleCommandSender console;
    private final List<Entity> entities = new ArrayList<>();
    private final World world = () -> new ArrayList<>(entities);
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private JavaPlugin plugin;

    /** The server keeps its plugins under folder/plugins; the console prints to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        console = new ConsoleCommandSender() {
            @Override
            public void sendMessage(String message) {
                out.println(message.replaceAll("§.", ""));
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
        // Each new server replaces the last in Bukkit, which the tests rely on.
        Bukkit.setServer(this);
    }

    /** Loads the plugin that plugin.yml in the loader names, with data folder plugins/<name>, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name), new File(folder, "plugins/" + name), commands.keySet());
        plugin.onEnable();
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    /** One server tick: runs the tasks that are due and drops the cancelled ones. */
    public void tick() {
        for (BukkitRunnable task : List.copyOf(tasks)) {
            if (!task.tick()) {
                tasks.remove(task);
            }
        }
    }

    /** Runs one console line for the sender; false once the line stopped the server. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command != null) {
            command.execute(sender, words[0], args);
        } else if (words[0].equals("summon")) {
            EntityType type = EntityType.valueOf(args[0].toUpperCase());
            int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
            for (int i = 0; i < count; i++) {
                Class<?> kind = type.getEntityClass();
                entities.add(kind == Item.class ? new DroppedItem(type) : kind == Monster.class ? new Mob(type) : new Thing(type));
            }
        } else if (words[0].equals("stop")) {
            plugin.onDisable();
            tasks.clear();
            return false;
        } else if (!words[0].isEmpty()) {
            sender.sendMessage("Unknown command: " + words[0]);
        }
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // Always empty, unlike a running Bukkit server with players online.
        return List.of();
    }

    /** No events are fired here, so registrations are not kept. */
    @Override
    public PluginManager getPluginManager() {
        return (event, listener, priority, executor, owner, ignoreCancelled) -> { };
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    private class Thing implements Entity {
        private final EntityType type;

        Thing(EntityType type) {
            this.type = type;
        }

        @Override
        public EntityType getType() {
            return type;
        }

        @Override
        public void remove() {
            entities.remove(this);
        }
    }

    private class Mob extends Thing implements Monster {
        Mob(EntityType type) {
            super(type);
        }
    }

    private class DroppedItem extends Thing implements Item {
        DroppedItem(EntityType type) {
            super(type);
        }
    }

    /** Loads the plugin jar named by the first argument, then ticks and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
            StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(new File("."), System.out);
        server.load(loader);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    if (!server.dispatch(server.console, line)) {
                        return;
                    }
                } catch (RuntimeException e) {
                    server.console.sendMessage("Error in command '" + line + "': " + e);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }
}
