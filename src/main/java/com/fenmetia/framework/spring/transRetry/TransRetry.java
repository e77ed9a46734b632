package com.fenmetia.framework.spring.transRetry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a transactional service method whose whole transaction is run again when it fails on a
 * transient data-access error such as a deadlock. The retry itself is done by
 * {@link TransRetryAspect}, whose advice matches the method's {@code @Transactional}; this marker
 * goes beside {@code @Transactional} and names the intent at the method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransRetry {
}
