package com.fenmetia.framework.spring.transRetry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a transactional helper whose work may be retried as part of its caller's transaction.
 * When it is reached inside a running transaction, {@link TransRetryAspect} leaves the retry to
 * the outermost transactional call, which runs again as a whole.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransRetryable {
}
