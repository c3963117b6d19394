/*
 * Builds a retry policy from the Retryable values of a method's annotation metadata.
 */
package io.micronaut.retry.intercept;

import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.reflect.InstantiationUtils;
import io.micronaut.retry.RetryPolicy;
import io.micronaut.retry.annotation.DefaultRetryPredicate;
import io.micronaut.retry.annotation.Retryable;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reads values under Retryable; CircuitBreaker's members are aliases of Retryable's, so a
 * circuit-breaker method is read the same way.
 */
final class AnnotationRetryStateBuilder {

    private final AnnotationMetadata metadata;

    AnnotationRetryStateBuilder(AnnotationMetadata metadata) {
        this.metadata = metadata;
    }

    @SuppressWarnings("unchecked")
    RetryPolicy retryPolicy() {
        Class<?> predicateType = metadata.classValue(Retryable.class, "predicate").orElse(DefaultRetryPredicate.class);
        // includes and excludes only feed the default predicate; a custom predicate type is
        // instantiated instead, and then they are ignored.
        Predicate<Throwable> predicate = predicateType == DefaultRetryPredicate.class
            ? new DefaultRetryPredicate(throwableTypes("includes"), throwableTypes("excludes"))
            : (Predicate<Throwable>) InstantiationUtils.instantiate(predicateType);
        // jitter is always 0 because the annotation has no member for it; a missing delay makes
        // orElseThrow throw, and an absent maxDelay means no cap.
        return new RetryPolicy(
            metadata.intValue(Retryable.class, "attempts").orElse(3),
            metadata.getValue(Retryable.class, "delay", Duration.class).orElseThrow(),
            metadata.getValue(Retryable.class, "maxDelay", Duration.class).orElse(null),
            metadata.doubleValue(Retryable.class, "multiplier").orElse(1.0),
            0,
            predicate);
    }

    private List<Class<? extends Throwable>> throwableTypes(String member) {
        // Copies the member's classes into an unmodifiable list.
        return List.of(metadata.classValues(Retryable.class, member));
    }
}
