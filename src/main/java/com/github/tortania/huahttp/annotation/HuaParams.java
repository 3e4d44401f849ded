/*
 * Runtime-retained annotation for types or methods that groups several HuaParam annotations in its
 * value array, so reflection can read them.
 */
package com.github.tortania.huahttp.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Hua注解
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HuaParams {

    HuaParam[] value();

}
