// Bukkit stand-in.
package org.bukkit.event.player;

import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
}
