/*
 * Marks a method, or every method of a type, to be called again on failure, per these values or
 * per the retry policy configured under the given name.
 */
package io.micronaut.retry.annotation;

import io.micronaut.aop.Around;
import io.micronaut.context.annotation.Type;
import io.micronaut.retry.intercept.DefaultRetryInterceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Predicate;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Around
@Type(DefaultRetryInterceptor.class)
public @interface Retryable {

    int attempts() default 3;

    String delay() default "1s";

    /**
     * Empty for no cap.
     */
    String maxDelay() default "";

    double multiplier() default 1.0;

    Class<? extends Throwable>[] includes() default {};

    Class<? extends Throwable>[] excludes() default {};

    Class<? extends Predicate<Throwable>> predicate() default DefaultRetryPredicate.class;

    /**
     * Empty for unnamed.
     */
    String name() default "";
}
