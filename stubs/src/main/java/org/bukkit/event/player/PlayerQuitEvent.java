// Bukkit stand-in.
package org.bukkit.event.player;

import org.bukkit.event.Event;

/**
 * Lacks Bukkit's getPlayer and getHandlers.
 */
public class PlayerQuitEvent extends Event {
}
