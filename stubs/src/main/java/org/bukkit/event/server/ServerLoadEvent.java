// Stand-in for the Paper API (stubs/): the server has finished loading.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class ServerLoadEvent extends Event {
}
