package com.ixvivex.libs.gson.internal;

import com.ixvivex.libs.gson.stream.JsonReader;

import java.io.IOException;

/**
 * 用于在不同包之间共享JsonReader内部逻辑的类
 */
public abstract class JsonReaderInternalAccess {
    
    /**
     * Shared implementation for other packages. Being static and unset by default, it is null
     * until something assigns it.
     */
    public static JsonReaderInternalAccess INSTANCE;
    
    /**
     * 将当前待处理的name提升为值
     * 
     * @param reader JsonReader实例
     * @throws IOException 读取过程中出现错误
     */
    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
