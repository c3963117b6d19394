/*
 * Resolves a method's Retryable and CircuitBreaker annotations into one record, building a
 * RetryPolicy from the annotation metadata up front only in the plain-retry case.
 */
package io.micronaut.retry.intercept;

import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.inject.ExecutableMethod;
import io.micronaut.retry.RetryPolicy;
import io.micronaut.retry.annotation.CircuitBreaker;
import io.micronaut.retry.annotation.DefaultRetryPredicate;
import io.micronaut.retry.annotation.Retryable;

import org.jspecify.annotations.Nullable;

/**
 * Retry metadata resolved for a single {@link ExecutableMethod}.
 *
 * <p>A prebuilt {@link RetryPolicy} is only resolved for plain retries, i.e. when no named
 * retry, no circuit breaker and no custom predicate is configured.
 */
record RetryPlan(
    @Nullable AnnotationValue<Retryable> retry,
    String name,
    boolean isCircuitBreaker,
    @Nullable AnnotationValue<CircuitBreaker> circuitBreaker,
    @Nullable RetryPolicy policy) {

    private static final String MEMBER_NAME = "name";

    private static final String PREDICATE = "predicate";

    static RetryPlan of(ExecutableMethod<?, ?> method) {
        AnnotationValue<Retryable> retry = method.getAnnotation(Retryable.class);
        if (retry == null) {
            // An unannotated method gets a plan with null retry, an empty name, no circuit breaker
            // and no policy.
            return new RetryPlan(null, "", false, null, null);
        }
        // A missing name member becomes the empty string, which the policy check below treats as
        // unnamed.
        String name = retry.stringValue(MEMBER_NAME).orElse("");
        // A stereotype check, so an annotation that carries CircuitBreaker as a meta-annotation
        // also counts.
        boolean isCircuitBreaker = method.hasStereotype(CircuitBreaker.class);
        AnnotationValue<CircuitBreaker> circuitBreaker = isCircuitBreaker ? method.getAnnotation(CircuitBreaker.class) : null;
        RetryPolicy policy = null;
        // An absent predicate member defaults to DefaultRetryPredicate, so only an explicitly
        // different predicate class leaves policy null here.
        if (name.isEmpty() && !isCircuitBreaker &&
            retry.classValue(PREDICATE).orElse(DefaultRetryPredicate.class) == DefaultRetryPredicate.class) {
            policy = new AnnotationRetryStateBuilder(method.getAnnotationMetadata()).retryPolicy();
        }
        return new RetryPlan(retry, name, isCircuitBreaker, circuitBreaker, policy);
    }
}
