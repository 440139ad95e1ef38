package com.ixvivex.libs.gson;

import java.lang.reflect.Type;

/**
 * 类型实例创建器接口
 * 用于定制类型实例的创建过程
 * 
 * @param <T> 实例的类型
 */
public interface InstanceCreator<T> {
    
    /**
     * 创建指定类型的实例
     * 
     * @param type 要创建实例的类型
     * @return 创建的实例对象
     */
    T createInstance(Type type);
}
