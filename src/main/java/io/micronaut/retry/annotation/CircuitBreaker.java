/*
 * Retries a method like Retryable, inside a circuit that opens after too many failed calls and
 * refuses calls until reset has passed.
 */
package io.micronaut.retry.annotation;

import io.micronaut.context.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Predicate;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Retryable
public @interface CircuitBreaker {

    @AliasFor(annotation = Retryable.class, member = "attempts")
    int attempts() default 3;

    @AliasFor(annotation = Retryable.class, member = "delay")
    String delay() default "1s";

    @AliasFor(annotation = Retryable.class, member = "maxDelay")
    String maxDelay() default "";

    @AliasFor(annotation = Retryable.class, member = "multiplier")
    double multiplier() default 1.0;

    @AliasFor(annotation = Retryable.class, member = "includes")
    Class<? extends Throwable>[] includes() default {};

    @AliasFor(annotation = Retryable.class, member = "excludes")
    Class<? extends Throwable>[] excludes() default {};

    @AliasFor(annotation = Retryable.class, member = "predicate")
    Class<? extends Predicate<Throwable>> predicate() default DefaultRetryPredicate.class;

    /**
     * The circuit's name; a circuit configured under it takes its settings from there.
     */
    @AliasFor(annotation = Retryable.class, member = "name")
    String name() default "";

    String reset() default "20s";
}
