package com.ixvivex.libs.gson;

import java.lang.reflect.Type;

/**
 * 自定义JSON反序列化器接口
 * 用于为特定类型提供自定义的反序列化逻辑
 * 
 * @param <T> 目标类型
 */
public interface JsonDeserializer<T> {
    
    /**
     * 从JsonElement反序列化出T类型的对象
     * 如果无法反序列化，可能会抛出JsonParseException
     * 
     * @param json JSON元素
     * @param typeOfT 要反序列化的Java对象的类型T
     * @param context 用于反序列化子对象的上下文
     * @return 反序列化得到的对象
     * @throws JsonParseException 反序列化过程中出现错误
     */
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException;
}
