package com.ixvivex.libs.gson.internal.bind;

import com.ixvivex.libs.gson.TypeAdapter;

/**
 * 将序列化委托给另一个适配器的类型适配器抽象类
 */
public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
    
    /**
     * 获取与该适配器相关的序列化委托
     */
    public abstract TypeAdapter<T> getSerializationDelegate();
}
