package com.ixvivex.libs.gson.internal;

/**
 * Gson构建配置类
 * 包含构建版本信息
 */
public final class GsonBuildConfig {
    
    /**
     * Gson版本号
     */
    public static final String VERSION = "2.10.1";
    
    /**
     * Holds only a static constant, so no instances are needed.
     */
    private GsonBuildConfig() {
        // 防止实例化
    }
}
