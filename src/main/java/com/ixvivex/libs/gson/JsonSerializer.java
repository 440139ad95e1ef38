package com.ixvivex.libs.gson;

import java.lang.reflect.Type;

/**
 * 自定义JSON序列化器接口
 * 用于为特定类型提供自定义的序列化逻辑
 * 
 * @param <T> 要序列化的对象类型
 */
public interface JsonSerializer<T> {
    
    /**
     * 将src序列化为JsonElement
     * 
     * @param src 要序列化的对象
     * @param typeOfSrc 要序列化的对象的类型
     * @param context 用于序列化子对象的上下文
     * @return 将src序列化后的表示
     */
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
