/*
 * Holds at most one pending delayed teleport per player UUID and runs its callback once the
 * configured delay has passed. startTeleport records the task, or runs the callback at once when
 * the delay is zero or less. checkMovement drops the task if the player leaves the start point.
 * tick must be called repeatedly to fire due callbacks and show a countdown once per whole second.
 * The delay is reread from config on every call, so a config change also affects pending tasks,
 * and the map has no locking.
 */
package com.ixvivex.bukkit.manager;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * 传送延迟管理器
 * 管理传送延迟和移动取消逻辑
 */
public class TeleportDelayManager {
    
    private final TP plugin;
    /**
     * An entry's presence makes startTeleport refuse a second teleport for that player.
     */
    private final Map<UUID, TeleportTask> activeTeleports;
    
    /**
     * 传送任务内部类
     */
    private static class TeleportTask {
        final UUID playerUUID;
        final String taskName;
        final Runnable callback;
        final Location startLocation;
        long delayStartTime;
        boolean cancelled;
        /** The whole second of the delay whose countdown was last shown, so each shows once. */
        long shownSecond = -1;
        
        TeleportTask(UUID playerUUID, String taskName, Runnable callback, Location startLocation) {
            this.playerUUID = playerUUID;
            this.taskName = taskName;
            this.callback = callback;
            // Copied so the stored start point is not changed if the passed Location object is
            // modified later.
            this.startLocation = startLocation.clone();
            // 记录开始时间戳（毫秒）
            this.delayStartTime = System.currentTimeMillis();
            this.cancelled = false;
        }
    }
    
    public TeleportDelayManager(TP plugin) {
        this.plugin = plugin;
        this.activeTeleports = new HashMap<>();
    }
    
    /**
     * 开始传送倒计时
     * @param player 玩家
     * @param taskName 任务名称
     * @param callback 传送完成后的回调
     * @return 是否成功开始传送
     */
    public boolean startTeleport(Player player, String taskName, Runnable callback) {
        UUID playerUUID = player.getUniqueId();
        
        // 检查是否已有活跃的传送任务
        if (activeTeleports.containsKey(playerUUID)) {
            MessageUtil.sendError(player, "You already have a teleport in progress!");
            return false;
        }
        
        long delaySeconds = plugin.getPluginConfig().getTeleportDelaySeconds();
        
        // No task is stored in this case, so checkMovement and tick never see this teleport.
        if (delaySeconds <= 0) {
            // 没有延迟，立即执行
            callback.run();
            return true;
        }
        
        // 创建传送任务
        TeleportTask task = new TeleportTask(playerUUID, taskName, callback, player.getLocation());
        activeTeleports.put(playerUUID, task);
        
        MessageUtil.sendInfo(player, "Teleporting in " + delaySeconds + " seconds. Don't move!");
        
        return true;
    }
    
    /**
     * 检查玩家移动并取消传送
     * @param player 玩家
     */
    public void checkMovement(Player player) {
        UUID playerUUID = player.getUniqueId();
        TeleportTask task = activeTeleports.get(playerUUID);
        
        if (task == null || task.cancelled) {
            return;
        }
        
        // 检查玩家位置是否发生变化
        Location currentLocation = player.getLocation();
        // distance() uses only x, y and z, so turning the head does not cancel, while a step of
        // 0.2 blocks does.
        Location startLocation = task.startLocation;
        // A change of world counts as moving, since distance() cannot measure across worlds.
        double distance = currentLocation.getWorld().equals(startLocation.getWorld())
                ? currentLocation.distance(startLocation) : Double.POSITIVE_INFINITY;
        
        // 如果移动超过0.1格，取消传送
        if (distance > 0.1) {
            // The entry is removed outright rather than flagged, so tick never runs this callback.
            activeTeleports.remove(playerUUID);
            MessageUtil.sendError(player, "Teleport cancelled - you moved!");
            return;
        }
    }
    
    /**
     * 更新所有传送任务
     */
    public void tick() {
        long now = System.currentTimeMillis();
        // Milliseconds, for example 3 seconds gives 3000.
        long delayMillis = plugin.getPluginConfig().getTeleportDelaySeconds() * 1000;
        
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, TeleportTask>> iter = activeTeleports.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, TeleportTask> entry = iter.next();
            TeleportTask task = entry.getValue();
            UUID playerUUID = entry.getKey();

            // Drops tasks flagged as cancelled but still in the map without running their
            // callbacks.
            if (task.cancelled) {
                iter.remove();
                continue;
            }
            
            long elapsedMillis = now - task.delayStartTime;
            
            if (elapsedMillis >= delayMillis) {
                // 延迟时间到，执行传送
                try {
                    task.callback.run();
                } catch (Exception e) {
                    // The entry is still removed below, so a failing callback is not retried on
                    // every tick.
                    plugin.getLogger().severe("Error executing teleport callback: " + e.getMessage());
                    e.printStackTrace();
                }
                iter.remove();
            } else {
                // 在整秒时更新倒计时提示
                if (elapsedMillis / 1000 != task.shownSecond) {
                    // The second is recorded even if the player is offline or nothing is shown, so
                    // each second is handled once.
                    task.shownSecond = elapsedMillis / 1000;
                    Player player = Bukkit.getPlayer(playerUUID);
                    if (player != null) {
                        // Integer division truncates; with a 3000 ms delay, checks at 50, 1050 and
                        // 2050 ms give 2, 1 and 0.
                        long remaining = (delayMillis - elapsedMillis) / 1000;
                        // Skips the 0 from the final partial second, so the bar never reads "0s".
                        if (remaining > 0) {
                            player.sendActionBar("§eTeleporting in " + remaining + "s...");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 取消玩家的传送
     * @param playerUUID 玩家UUID
     */
    public void cancelTeleport(UUID playerUUID) {
        TeleportTask task = activeTeleports.get(playerUUID);
        if (task != null) {
            // Flagged as well as removed, so any other holder of this task also sees it as
            // cancelled.
            task.cancelled = true;
            activeTeleports.remove(playerUUID);
            
            // The warning is sent only if the player is online; the task is dropped either way.
            Player player = Bukkit.getPlayer(playerUUID);
            if (player != null) {
                MessageUtil.sendWarning(player, "Teleport cancelled");
            }
        }
    }
    
    /**
     * 检查玩家是否有活跃的传送任务
     * @param playerUUID 玩家UUID
     * @return 是否有活跃传送
     */
    public boolean hasActiveTeleport(UUID playerUUID) {
        TeleportTask task = activeTeleports.get(playerUUID);
        return task != null && !task.cancelled;
    }
    
    /**
     * 移除玩家的传送任务
     * @param playerUUID 玩家UUID
     */
    public void removeTeleport(UUID playerUUID) {
        // Unlike cancelTeleport, this drops the task silently, with no flag and no message.
        activeTeleports.remove(playerUUID);
    }
    
    /**
     * 获取剩余等待时间（秒）
     * @param playerUUID 玩家UUID
     * @return 剩余时间（秒）
     */
    public long getRemainingSeconds(UUID playerUUID) {
        TeleportTask task = activeTeleports.get(playerUUID);
        if (task == null || task.cancelled) {
            return 0L;
        }
        
        long delayMillis = plugin.getPluginConfig().getTeleportDelaySeconds() * 1000;
        long elapsedMillis = System.currentTimeMillis() - task.delayStartTime;
        // A 5000 ms delay with 2500 ms elapsed gives 2, since the fraction is dropped.
        long remaining = (delayMillis - elapsedMillis) / 1000;

        // Elapsed time can pass the delay before tick removes the task, which would make the value
        // negative.
        return Math.max(0, remaining);
    }
    
    /**
     * 获取活跃传送任务数量
     * @return 活跃传送任务数
     */
    public int getActiveTeleportCount() {
        // Cancelled tasks still in the map are left out of the count.
        return (int) activeTeleports.values().stream()
            .filter(t -> !t.cancelled)
            .count();
    }
}
