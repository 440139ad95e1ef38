package com.ixvivex.libs.gson;

import java.lang.reflect.Type;

/**
 * JsonSerializer在序列化时使用的上下文接口
 * 提供方法来序列化子对象
 */
public interface JsonSerializationContext {
    
    /**
     * 序列化指定的src对象
     * 
     * @param src 要序列化的对象
     * @return 序列化后的JsonElement
     */
    JsonElement serialize(Object src);
    
    /**
     * 序列化指定的src对象
     * 
     * @param src 要序列化的对象
     * @param typeOfSrc 要序列化的对象的类型
     * @return 序列化后的JsonElement
     */
    JsonElement serialize(Object src, Type typeOfSrc);
}
