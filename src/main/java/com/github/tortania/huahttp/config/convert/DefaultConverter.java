package com.github.tortania.huahttp.config.convert;

/**
 * 默认的转换器
 */
public class DefaultConverter implements Converter<Object> {
}
