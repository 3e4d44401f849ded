/*
 * Identity converter: returns each parameter object unchanged, including null, as the default
 * conversion.
 */
package com.github.tortania.huahttp.config.converter;

import java.util.function.Function;

/**
 * 默认参数转换器
 */
public class DefaultParamConverter implements Function<Object, Object> {
    @Override
    public Object apply(Object paramObject) {
        return paramObject;
    }
}
