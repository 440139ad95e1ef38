package com.ixvivex.libs.gson;

import com.ixvivex.libs.gson.stream.JsonReader;

import java.io.IOException;

/**
 * 将JSON数字转换为Java Number对象的策略接口
 */
public interface ToNumberStrategy {
    
    /**
     * 从JSON流中读取一个数字并将其转换为Java Number对象
     * 
     * @param in 要读取数字的JsonReader
     * @return 读取并转换后的Number对象
     * @throws IOException 读取过程中出现IO错误
     */
    Number readNumber(JsonReader in) throws IOException;
}
