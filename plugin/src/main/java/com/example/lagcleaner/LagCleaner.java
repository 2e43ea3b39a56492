/*
 * Removes dropped items and monsters from all loaded worlds, either when the lagclear command runs
 * or on a repeating timer. onEnable reads config.yml and messages.yml into fields, registers this
 * class as the command executor, and starts the once-per-second timer task if auto-clean is on.
 * The reload and toggle subcommands re-read or flip those fields, then restart or cancel that
 * task. Messages are looked up by key in messages.yml, parsed as MiniMessage with name/value
 * placeholder pairs, and sent through the Adventure audience wrapper to one sender or to everyone.
 * The manual, timed and countdown paths all share performCleanup.
 */
package com.example.lagcleaner;

import com.example.lagcleaner.libs.adventure.platform.bukkit.BukkitAudiences;
import com.example.lagcleaner.libs.adventure.text.Component;
import com.example.lagcleaner.libs.adventure.text.minimessage.MiniMessage;
import com.example.lagcleaner.libs.adventure.text.minimessage.tag.resolver.Placeholder;
import com.example.lagcleaner.libs.adventure.text.minimessage.tag.resolver.TagResolver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class LagCleaner extends JavaPlugin {
    private FileConfiguration config;
    private FileConfiguration messagesConfig;
    private MiniMessage miniMessage;
    private BukkitAudiences adventure;
    private boolean autoCleanEnabled;
    private int autoCleanInterval;
    private boolean clearDroppedItems;
    private boolean clearMonsters;
    private boolean clearParticles;
    /**
     * Names compared against EntityType constants after uppercasing in isExcludedMonster; names
     * that match no constant are ignored.
     */
    private List<String> excludedMonsters;
    private boolean warningsEnabled;
    /**
     * Seconds-left values at which a countdown warning is broadcast; the largest value also sets
     * how long the "now" countdown lasts.
     */
    private List<Integer> warningTimes;
    /**
     * Null when no timer is running; startAutoClean cancels any existing task before replacing it,
     * so only one timer is active.
     */
    private BukkitRunnable autoCleanTask;

    @Override
    public void onEnable() {
        miniMessage = MiniMessage.miniMessage();
        // Must exist before any sendMessage call, including the enabled notice below.
        adventure = BukkitAudiences.create(this);
        
        // Copies the bundled config.yml only if none exists, so loadConfig always has a file to
        // read.
        saveDefaultConfig();
        loadConfig();
        loadMessages();
        // getCommand returns null unless lagclear is declared in plugin.yml, so that declaration
        // is required here.
        getCommand("lagclear").setExecutor(this);
        
        if (autoCleanEnabled) {
            startAutoClean();
        }
        
        sendMessage(Bukkit.getConsoleSender(), "plugin.enabled");
    }
    
    @Override
    public void onDisable() {
        // Stops the timer so it cannot fire a cleanup after the plugin is disabled.
        if (autoCleanTask != null) {
            autoCleanTask.cancel();
        }
        
        // Don't use broadcastMessage here, only send to console
        sendMessage(Bukkit.getConsoleSender(), "plugin.disabled");
        // Closed only after the last message, because sendMessage goes through this audience
        // wrapper.
        if (adventure != null) {
            adventure.close();
        }
    }
    
    /**
     * Copies config values into fields read by the timer and cleanup. An interval of 0 or below
     * makes the timer clean every second.
     */
    private void loadConfig() {
        config = getConfig();
        autoCleanEnabled = config.getBoolean("auto-clean.enabled");
        autoCleanInterval = config.getInt("auto-clean.interval");
        clearDroppedItems = config.getBoolean("clear-options.dropped-items");
        clearMonsters = config.getBoolean("clear-options.monsters");
        clearParticles = config.getBoolean("clear-options.particles");
        excludedMonsters = config.getStringList("excluded-monsters");
        warningsEnabled = config.getBoolean("warnings.enabled");
        warningTimes = config.getIntegerList("warnings.times");
    }
    
    private void loadMessages() {
        File messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // The bundled copy is written only when the file is absent, so user edits survive;
            // reload re-reads the file from disk.
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }
    
    /**
     * Placeholders are alternating name and value arguments. A key missing from messages.yml
     * produces red text naming the key instead of failing.
     */
    private void sendMessage(CommandSender sender, String messageKey, Object... placeholders) {
        String message = messagesConfig.getString(messageKey, 
            "<red>Message not found: " + messageKey);
        
        Component component;
        if (placeholders.length > 0) {
            component = miniMessage.deserialize(message, 
                createTagResolvers(placeholders));
        } else {
            component = miniMessage.deserialize(message);
        }
        
        adventure.sender(sender).sendMessage(component);
    }
    
    private void broadcastMessage(String messageKey, Object... placeholders) {
        String message = messagesConfig.getString(messageKey, 
            "<red>Message not found: " + messageKey);
        
        Component component;
        if (placeholders.length > 0) {
            component = miniMessage.deserialize(message, 
                createTagResolvers(placeholders));
        } else {
            component = miniMessage.deserialize(message);
        }
        
        adventure.all().sendMessage(component);
    }
    
    /**
     * Needs an even number of arguments; with an odd count the last name has no value and
     * placeholders[i + 1] throws ArrayIndexOutOfBoundsException. Placeholder.unparsed inserts
     * values as literal text, so tags inside a value are not parsed. For example ("count", "12")
     * makes <count> render as 12.
     */
    private TagResolver createTagResolvers(Object... placeholders) {
        TagResolver[] resolvers = new TagResolver[placeholders.length / 2];
        for (int i = 0; i < placeholders.length; i += 2) {
            String key = placeholders[i].toString();
            String value = placeholders[i + 1].toString();
            resolvers[i/2] = Placeholder.unparsed(key, value);
        }
        return TagResolver.resolver(resolvers);
    }
    
    private void sendWarningMessage(int seconds) {
        // Check for specific time-based message
        String specificKey = "warning.countdown-" + seconds;
        // For 10 seconds, warning.countdown-10 is used if present; otherwise warning.countdown is
        // used with <seconds> set to 10.
        if (messagesConfig.contains(specificKey)) {
            broadcastMessage(specificKey);
        } else {
            // Fall back to generic message
            broadcastMessage("warning.countdown", "seconds", String.valueOf(seconds));
        }
    }
    
    private void startAutoClean() {
        // Cancelling first keeps reload and toggle from stacking a second timer.
        if (autoCleanTask != null) {
            autoCleanTask.cancel();
        }
        
        autoCleanTask = new BukkitRunnable() {
            // Counts down once per second; the cleanup fires on the tick where it reaches zero, so
            // an interval of 60 gives 61 seconds between cleanups. The reset value is one above the
            // interval since it is decremented on the same tick.
            private int secondsLeft = autoCleanInterval;
            
            @Override
            public void run() {
                // Warnings are checked before the cleanup, so a 0 in warningTimes is announced on
                // the same tick as the cleanup.
                if (warningsEnabled && warningTimes.contains(secondsLeft)) {
                    sendWarningMessage(secondsLeft);
                }
                
                if (secondsLeft <= 0) {
                    performCleanup(Bukkit.getConsoleSender(), false);
                    secondsLeft = autoCleanInterval + 1;
                }
                
                secondsLeft--;
            }
        };
        
        // Runs on the main thread every 20 ticks, which is one second at the normal tick rate,
        // starting after the first second; entity removal needs the main thread.
        autoCleanTask.runTaskTimer(this, 20L, 20L);
    }
    
    /**
     * Counts are summed across worlds under the keys Items, Monsters and Particles. The particles
     * option removes no entities; it only adds 1 per world, so with three worlds the report shows
     * Particles 3.
     */
    private void performCleanup(CommandSender sender, boolean showMessage) {
        Map<String, Integer> removalCounts = new HashMap<>();
        
        for (World world : Bukkit.getWorlds()) {
            // Handle dropped items
            if (clearDroppedItems) {
                int itemCount = 0;
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof Item) {
                        entity.remove();
                        itemCount++;
                    }
                }
                // Zero counts are not stored, so a type with nothing removed is left out of the
                // report, and an empty map triggers cleanup.nothing.
                if (itemCount > 0) {
                    removalCounts.put("Items", removalCounts.getOrDefault("Items", 0) + itemCount);
                }
            }
            
            // Handle monsters
            if (clearMonsters) {
                int monsterCount = 0;
                // A second full pass over the world's entities, separate from the item pass.
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof Monster) {
                        if (!isExcludedMonster(entity)) {
                            entity.remove();
                            monsterCount++;
                        }
                    }
                }
                if (monsterCount > 0) {
                    removalCounts.put("Monsters", removalCounts.getOrDefault("Monsters", 0) + monsterCount);
                }
            }
            
            // Handle particles
            if (clearParticles) {
                removalCounts.put("Particles", removalCounts.getOrDefault("Particles", 0) + 1);
            }
        }
        
        if (showMessage) {
            sendMessage(sender, "cleanup.header");
            // HashMap iteration order is unspecified, so the order of the report lines can vary.
            for (Map.Entry<String, Integer> entry : removalCounts.entrySet()) {
                sendMessage(sender, "cleanup.item", "type", entry.getKey().toLowerCase(), 
                    "count", String.valueOf(entry.getValue()));
            }
            
            if (removalCounts.isEmpty()) {
                sendMessage(sender, "cleanup.nothing");
            }
        } else if (autoCleanEnabled) {
            // For example, Items 40 plus Monsters 12 gives a total of 52.
            int total = removalCounts.values().stream().mapToInt(Integer::intValue).sum();
            if (total > 0) {
                broadcastMessage("cleanup.auto-complete", "total", String.valueOf(total));
            }
        }
    }
    
    /**
     * Each configured name is uppercased and parsed on every call, for every entity. For example,
     * "creeper" becomes CREEPER. Names that EntityType.valueOf rejects are skipped through the
     * caught IllegalArgumentException.
     */
    private boolean isExcludedMonster(Entity entity) {
        for (String excludedType : excludedMonsters) {
            try {
                EntityType type = EntityType.valueOf(excludedType.toUpperCase());
                if (entity.getType() == type) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
        }
        return false;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("lagclear")) {
            // lagcleaner.use gates every form of the command; each subcommand also checks its own
            // permission.
            if (!sender.hasPermission("lagcleaner.use")) {
                sendMessage(sender, "error.no-permission");
                return true;
            }
            
            if (args.length == 0) {
                // With no arguments, the cleanup runs at once and the per-type report goes to the
                // caller.
                performCleanup(sender, true);
                return true;
            }
            
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("reload")) {
                    if (!sender.hasPermission("lagcleaner.reload")) {
                        sendMessage(sender, "error.no-permission-reload");
                        return true;
                    }
                    
                    reloadConfig();
                    // Must follow reloadConfig so the fields read the freshly loaded file rather
                    // than the cached one.
                    loadConfig();
                    loadMessages();
                    
                    if (autoCleanEnabled) {
                        // Restarting resets the countdown to the full interval.
                        startAutoClean();
                    } else if (autoCleanTask != null) {
                        autoCleanTask.cancel();
                        autoCleanTask = null;
                    }
                    
                    sendMessage(sender, "config.reloaded");
                    return true;
                }
                
                if (args[0].equalsIgnoreCase("toggle")) {
                    if (!sender.hasPermission("lagcleaner.toggle")) {
                        sendMessage(sender, "error.no-permission-toggle");
                        return true;
                    }
                    
                    autoCleanEnabled = !autoCleanEnabled;
                    config.set("auto-clean.enabled", autoCleanEnabled);
                    // Writing the flipped value to config.yml keeps the choice after a restart.
                    saveConfig();
                    
                    if (autoCleanEnabled) {
                        startAutoClean();
                        sendMessage(sender, "auto-clean.enabled");
                    } else {
                        if (autoCleanTask != null) {
                            autoCleanTask.cancel();
                            autoCleanTask = null;
                        }
                        sendMessage(sender, "auto-clean.disabled");
                    }
                    return true;
                }
                
                if (args[0].equalsIgnoreCase("now")) {
                    if (!sender.hasPermission("lagcleaner.now")) {
                        sendMessage(sender, "error.no-permission-now");
                        return true;
                    }
                    
                    sendMessage(sender, "cleanup.immediate-scheduled");
                    // Starts a one-off countdown that is separate from autoCleanTask. Repeated
                    // "now" commands run their countdowns in parallel.
                    scheduleImmediateCleanup();
                    return true;
                }
            }
            
            // Any other argument, or more than one argument, falls through to the help lines.
            sendMessage(sender, "help.header");
            sendMessage(sender, "help.clear");
            sendMessage(sender, "help.reload");
            sendMessage(sender, "help.toggle");
            sendMessage(sender, "help.now");
            return true;
        }
        // Returning false for other command names lets Bukkit show that command's usage.
        return false;
    }
    
    private void scheduleImmediateCleanup() {
        // With warning times [60, 30, 10], the countdown starts at 60. With no times configured,
        // it lasts 30 seconds.
        final int maxWarningTime = warningTimes.isEmpty() ? 30 : 
            warningTimes.stream().max(Integer::compare).orElse(30);
        
        // The first run happens immediately at 60 and the cleanup happens on the 61st run, 60
        // seconds later.
        new BukkitRunnable() {
            private int secondsLeft = maxWarningTime;
            
            @Override
            public void run() {
                if (warningsEnabled && warningTimes.contains(secondsLeft)) {
                    sendWarningMessage(secondsLeft);
                }
                
                if (secondsLeft <= 0) {
                    performCleanup(Bukkit.getConsoleSender(), false);
                    broadcastMessage("cleanup.immediate-complete");
                    // Stops further runs after the single cleanup; the decrement below still
                    // executes once on this final run.
                    cancel();
                }
                
                secondsLeft--;
            }
        }.runTaskTimer(this, 0L, 20L);
    }
}
