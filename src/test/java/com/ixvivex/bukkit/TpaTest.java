/*
 * Checks the player teleport-request flow: sending, accepting, denying, expiry after 2400 ticks, a
 * newer request replacing an older one, invalid targets, and items shortening the requester's
 * cooldown. Messages are matched by substring after colour codes are stripped. Each assertHeard
 * clears that player's received messages, so later checks see only newer ones.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TpaTest extends PluginTestBase {

    @Test
    void acceptedRequestMovesTheRequesterAndStartsItsCooldown() throws Exception {
        // With no delay, /tpaccept moves Bob within the same line, so his position can be checked
        // at once.
        start("teleport-delay: 0");
        Player alice = join("Alice");
        Player bob = join("Bob");
        run("move Alice 10 64 10", "Bob: /tpacooldown");
        assertHeard(bob, "Player teleport is ready!");
        // The lower-case prefix "ali" is enough to name Alice.
        run("Bob: /tpa ali");
        assertHeard(bob, "Teleport request sent to Alice");
        assertHeard(alice, "Bob wants to teleport to you!");

        run("Alice: /tpaccept");
        assertHeard(alice, "Bob is being teleported to you...");
        assertHeard(bob, "You have been teleported to Alice!");
        assertEquals(10, bob.getLocation().getX());
        run("Bob: /tpacooldown");
        // Only the start of the remaining time is matched, so the check holds while it counts
        // down.
        assertHeard(bob, "Player teleport cooldown: 1");
        run("Bob: /tpa Alice");
        assertHeard(bob, "You are on player teleport cooldown: 1");
        // The accepted request was used up, so there is nothing left to accept.
        run("Alice: /tpaccept");
        assertHeard(alice, "No pending teleport request");
    }

    @Test
    void deniedRequestTellsTheRequester() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        run("Bob: /tpa Alice", "Alice: /tpdeny");
        assertHeard(alice, "Teleport request from Bob denied");
        assertHeard(bob, "Alice denied your teleport request!");
        run("Alice: /tpdeny");
        assertHeard(alice, "No pending teleport request");
    }

    @Test
    void itemsShortenThePlayerTeleportCooldown() throws Exception {
        // player-teleport: 100 sets the cooldown length that the gold below then shortens.
        start("teleport-delay: 0", "player-teleport: 100");
        join("Alice");
        Player bob = join("Bob");
        // Before any teleport there is no cooldown to shorten; the gold is only given later.
        run("Bob: /acceleratetpa gold_ingot");
        assertHeard(bob, "You are not on player teleport cooldown");
        run("Bob: /tpa Alice", "Alice: /tpaccept", "give Bob gold_ingot 20");
        // A cooldown read in the millisecond it started is whole; wait so the remaining time is settled.
        Thread.sleep(2);
        run("Bob: /acceleratetpa gold_ingot");
        assertHeard(bob, "Consumed 20x Gold Ingot. Reduced cooldown by ");
        // Twenty ingots take the cooldown from its start at 100 down to 50 remaining, and the
        // count below shows that all twenty were used.
        assertEquals(50, plugin.getCooldownManager().getRemainingPlayerTeleportSeconds(bob.getUniqueId()));
        assertEquals(0, count(bob, Material.GOLD_INGOT));
    }

    @Test
    void aRequestExpiresAfterTwoMinutes() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        run("Bob: /tpa Alice");
        // At 20 ticks a second, two minutes is 2400 ticks, so one tick short of that must not yet
        // expire the request.
        server.tick(2399);
        assertFalse(heard(bob, "has expired"));
        server.tick();
        assertHeard(bob, "Your teleport request to Alice has expired");
        assertHeard(alice, "Teleport request from Bob has expired");
        run("Alice: /tpaccept");
        assertHeard(alice, "No pending teleport request");
    }

    @Test
    void aNewerRequestReplacesTheOlderOne() throws Exception {
        start("teleport-delay: 0");
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        run("move Alice 7 64 7", "Bob: /tpa Alice", "Carol: /tpa Alice");
        // Carol's request replaced Bob's, so only Carol's request expires, and Bob gets no expiry
        // message.
        server.tick(2400);
        assertFalse(heard(bob, "has expired"));
        assertHeard(carol, "Your teleport request to Alice has expired");

        // The last request sent to Alice wins, so Carol lands on Alice at x 7 and Bob stays at the
        // join point x 0.
        run("Bob: /tpa Alice", "Carol: /tpa Alice", "Alice: /tpaccept");
        assertEquals(7, carol.getLocation().getX());
        assertEquals(0, bob.getLocation().getX());
    }

    @Test
    void aRequestNeedsAnotherOnlinePlayer() throws Exception {
        start();
        Player bob = join("Bob");
        // Three rejected cases in turn: the player's own name, a name no one online has, and no
        // argument at all.
        run("Bob: /tpa Bob");
        assertHeard(bob, "You cannot teleport to yourself");
        run("Bob: /tpa Zed");
        assertHeard(bob, "Player not found");
        run("Bob: /tpa");
        assertHeard(bob, "Usage: /tpa <player>");
    }
}
