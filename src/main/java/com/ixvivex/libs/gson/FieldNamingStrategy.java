package com.ixvivex.libs.gson;

import java.lang.reflect.Field;

/**
 * 字段命名策略接口
 * 定义如何将Java字段名称转换为JSON字段名称
 */
public interface FieldNamingStrategy {
    
    /**
     * 将Java字段名称转换为JSON字段名称
     * 
     * @param f Java字段
     * @return 对应的JSON字段名称
     */
    String translateName(Field f);
}
