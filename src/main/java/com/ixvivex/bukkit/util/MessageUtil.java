package com.ixvivex.bukkit.util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * 消息工具类
 * 提供统一的消息发送和格式化功能
 */
public class MessageUtil {
    
    /**
     * Uses § colour codes. Every prefixed message starts with PREFIX, followed by the type marker
     * and then the text.
     */
    private static final String PREFIX = "§e[TP Home] ";
    private static final String SUCCESS = "§a✓ ";
    private static final String ERROR = "§c✗ ";
    private static final String INFO = "§e";
    private static final String WARNING = "§6";
    
    /**
     * 发送成功消息给玩家
     * @param player 玩家
     * @param message 消息内容
     */
    public static void sendSuccess(Player player, String message) {
        player.sendMessage(PREFIX + SUCCESS + message);
    }
    
    /**
     * 发送成功消息给命令发送者
     * @param sender 命令发送者
     * @param message 消息内容
     */
    public static void sendSuccess(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + SUCCESS + message);
    }
    
    /**
     * 发送错误消息给玩家
     * @param player 玩家
     * @param message 消息内容
     */
    public static void sendError(Player player, String message) {
        player.sendMessage(PREFIX + ERROR + message);
    }
    
    /**
     * 发送错误消息给命令发送者
     * @param sender 命令发送者
     * @param message 消息内容
     */
    public static void sendError(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + ERROR + message);
    }
    
    /**
     * 发送信息消息给玩家
     * @param player 玩家
     * @param message 消息内容
     */
    public static void sendInfo(Player player, String message) {
        player.sendMessage(PREFIX + INFO + message);
    }
    
    /**
     * 发送信息消息给命令发送者
     * @param sender 命令发送者
     * @param message 消息内容
     */
    public static void sendInfo(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + INFO + message);
    }
    
    /**
     * 发送警告消息给玩家
     * @param player 玩家
     * @param message 消息内容
     */
    public static void sendWarning(Player player, String message) {
        player.sendMessage(PREFIX + WARNING + "⚠ " + message);
    }
    
    /**
     * 发送警告消息给命令发送者
     * @param sender 命令发送者
     * @param message 消息内容
     */
    public static void sendWarning(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + WARNING + "⚠ " + message);
    }
    
    /**
     * 发送原始消息（无前缀）给玩家
     * @param player 玩家
     * @param message 消息内容
     */
    public static void sendRaw(Player player, String message) {
        // Sent exactly as given, with no prefix or colour added.
        player.sendMessage(message);
    }
    
    /**
     * 记录日志消息
     * @param message 日志消息
     */
    public static void log(String message) {
        // Writes to the server-wide Bukkit logger, so the plugin tag is added to the text by hand.
        Bukkit.getLogger().info("[TP Home] " + message);
    }
    
    /**
     * 格式化时间（秒转换为易读格式）
     * @param seconds 秒数
     * @return 格式化的时间字符串
     */
    public static String formatTime(long seconds) {
        // Zero and negative inputs both give "Now".
        if (seconds <= 0) {
            return "Now";
        }
        
        // For example, 3725 gives "1h 2m 5s". Minutes are shown whenever hours are, so 3605 gives
        // "1h 0m 5s". 45 gives only "45s".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("h ");
        }
        if (minutes > 0 || hours > 0) {
            sb.append(minutes).append("m ");
        }
        sb.append(secs).append("s");
        
        return sb.toString().trim();
    }
    
    /**
     * 格式化时间（tick转换为易读格式）
     * @param ticks tick数
     * @return 格式化的时间字符串
     */
    public static String formatTicks(long ticks) {
        // Uses 20 ticks per second, and integer division drops part seconds. 30 ticks gives "1s",
        // and 10 ticks gives "Now".
        return formatTime(ticks / 20);
    }
    
    /**
     * 去除字符串中的颜色代码
     * @param input 输入字符串
     * @return 去除颜色代码后的字符串
     */
    public static String stripColor(String input) {
        return ChatColor.stripColor(input);
    }
    
    /**
     * 将 & 转换为颜色代码 §
     * @param input 输入字符串
     * @return 转换后的字符串
     */
    public static String translateColorCodes(String input) {
        // Only '&' followed by a recognised colour or format code becomes §. Any other '&' is kept
        // as it is.
        return ChatColor.translateAlternateColorCodes('&', input);
    }
}
