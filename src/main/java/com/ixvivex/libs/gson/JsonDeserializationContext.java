package com.ixvivex.libs.gson;

import java.lang.reflect.Type;

/**
 * JsonDeserializer在反序列化时使用的上下文接口
 * 提供方法来反序列化子对象
 */
public interface JsonDeserializationContext {
    
    /**
     * 反序列化JsonElement到指定类型的对象
     * 
     * @param json JSON元素
     * @param typeOfT 目标类型
     * @param <T> 目标类型
     * @return 反序列化后的对象
     * @throws JsonParseException 反序列化过程中出现错误
     */
    <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
