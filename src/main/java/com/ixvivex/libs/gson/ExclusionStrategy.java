package com.ixvivex.libs.gson;

/**
 * 序列化/反序列化排除策略接口
 * 用于控制哪些字段或类应该被排除
 */
public interface ExclusionStrategy {
    
    /**
     * 是否应该跳过该字段（不进行序列化/反序列化）
     * 
     * @param f 要检查的字段
     * @return 如果应该跳过返回true，否则返回false
     */
    boolean shouldSkipField(FieldAttributes f);
    
    /**
     * 是否应该跳过该类（不进行序列化/反序列化）
     * 
     * @param clazz 要检查的类
     * @return 如果应该跳过返回true，否则返回false
     */
    boolean shouldSkipClass(Class<?> clazz);
}
