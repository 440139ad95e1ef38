package com.ixvivex.libs.gson.stream;

/**
 * JsonReader产生的流中的记号类型
 */
public enum JsonToken {
    
    /**
     * JSON数组的开始 {@code [}
     */
    BEGIN_ARRAY,
    
    /**
     * JSON数组的结束 {@code ]}
     */
    END_ARRAY,
    
    /**
     * JSON对象的开始 {@code {}
     */
    BEGIN_OBJECT,
    
    /**
     * JSON对象的结束 {@code }}
     */
    END_OBJECT,
    
    /**
     * JSON对象的名称 {@code "name"}
     */
    NAME,
    
    /**
     * JSON字符串 {@code "hello"}
     */
    STRING,
    
    /**
     * JSON数字 {@code 123.45}
     */
    NUMBER,
    
    /**
     * JSON布尔值 {@code true} 或 {@code false}
     */
    BOOLEAN,
    
    /**
     * JSON空值 {@code null}
     */
    NULL,
    
    /**
     * 文档结束
     */
    END_DOCUMENT
}
