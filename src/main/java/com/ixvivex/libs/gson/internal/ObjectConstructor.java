package com.ixvivex.libs.gson.internal;

/**
 * 类型对象构造器接口
 * 用于构造特定类型的对象
 * 
 * @param <T> 要构造的对象类型
 */
public interface ObjectConstructor<T> {
    
    /**
     * 构造一个T类型的对象
     * 
     * @return 构造出的对象
     */
    T construct();
}
