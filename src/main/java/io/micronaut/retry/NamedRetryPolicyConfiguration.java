/*
 * A retry policy configured under micronaut.retry.policies.NAME, with Retryable's defaults; include
 * and exclude types are given by class name.
 */
package io.micronaut.retry;

import io.micronaut.context.annotation.EachProperty;
import io.micronaut.context.annotation.Parameter;
import io.micronaut.retry.annotation.DefaultRetryPredicate;
import org.jspecify.annotations.Nullable;

import java.time.Duration;
import java.util.List;

@EachProperty("micronaut.retry.policies")
final class NamedRetryPolicyConfiguration {

    private final String name;

    private int attempts = 3;

    private Duration delay = Duration.ofSeconds(1);

    /**
     * Null means the delay has no cap.
     */
    private @Nullable Duration maxDelay;

    private double multiplier = 1.0;

    /**
     * Fraction of each delay added at random, from 0 to 1; 0.5 adds up to half of the delay.
     */
    private double jitter;

    private List<String> includes = List.of();

    /**
     * In DefaultRetryPredicate a matching exclude wins over any include.
     */
    private List<String> excludes = List.of();

    NamedRetryPolicyConfiguration(@Parameter String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    void setDelay(Duration delay) {
        this.delay = delay;
    }

    void setMaxDelay(@Nullable Duration maxDelay) {
        this.maxDelay = maxDelay;
    }

    void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    void setJitter(double jitter) {
        this.jitter = jitter;
    }

    void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    RetryPolicy toPolicy() {
        // RetryPolicy validates here: attempts below 1, a multiplier below 1 or jitter outside 0
        // to 1 throw IllegalArgumentException.
        return new RetryPolicy(attempts, delay, maxDelay, multiplier, jitter,
            new DefaultRetryPredicate(throwableTypes(includes), throwableTypes(excludes)));
    }

    private List<Class<? extends Throwable>> throwableTypes(List<String> classNames) {
        return classNames.stream().<Class<? extends Throwable>>map(className -> {
            try {
                // Class.forName loads and initializes the class with this class's loader;
                // asSubclass rejects a class that is not a Throwable.
                return Class.forName(className).asSubclass(Throwable.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                // A missing class and a non-throwable one both become one IllegalArgumentException
                // that names the policy and the class.
                throw new IllegalArgumentException("Retry policy [" + name + "] names [" + className
                    + "], which is no throwable class", e);
            }
        }).toList();
    }
}
