package com.github.tortania.huahttp.aware;

import com.github.tortania.huahttp.config.aop.HttpHandlerConfig;

import org.springframework.beans.factory.Aware;

/**
 * 获取 HuaHttp 处理器配置的接口，这样可以通过类似 ApplicationContextAware 的方式获取配置
 */
public interface HuaHttpHandlerConfigAware extends Aware {

    /**
     * 设置环境中的配置
     */
    void setHttpHandlerConfig(HttpHandlerConfig httpHandlerConfig);
}
