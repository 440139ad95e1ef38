package com.ixvivex.libs.gson;

import com.ixvivex.libs.gson.reflect.TypeToken;

/**
 * 创建类型适配器的工厂接口
 */
public interface TypeAdapterFactory {
    
    /**
     * 为指定的类型创建类型适配器
     * 
     * @param <T> 类型参数
     * @param gson 创建适配器所使用的Gson实例
     * @param type 要创建适配器的类型
     * @return 为给定类型创建的类型适配器
     */
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
