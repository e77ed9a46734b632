package com.fenmetia.framework.spring.transRetry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a transactional method that must act as one atomic step, such as drawing the next serial
 * number: a transient failure rolls the whole step back and {@link TransRetryAspect} (matching the
 * method's {@code @Transactional}) runs it again from the start, so no half-drawn value survives.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransRetryAtomic {
}
