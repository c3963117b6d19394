/*
 * How often a failing call is tried, how long to wait before each retry, and which failures are
 * retried at all.
 */
package io.micronaut.retry;

import org.jspecify.annotations.Nullable;

import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

public record RetryPolicy(
    int attempts,
    Duration delay,
    @Nullable Duration maxDelay,
    double multiplier,
    double jitter,
    Predicate<Throwable> predicate) {

    public RetryPolicy {
        if (attempts < 1) {
            throw new IllegalArgumentException("attempts must be at least 1, was " + attempts);
        }
        if (!(multiplier >= 1)) {
            throw new IllegalArgumentException("multiplier must be at least 1, was " + multiplier);
        }
        if (!(jitter >= 0 && jitter <= 1)) {
            throw new IllegalArgumentException("jitter must be between 0 and 1, was " + jitter);
        }
    }

    /**
     * @param retry 1 for the first retry, after the first attempt
     */
    public Duration delayBefore(int retry) {
        double nanos = delay.toNanos() * Math.pow(multiplier, retry - 1);
        nanos += jitter * nanos * ThreadLocalRandom.current().nextDouble();
        Duration next = Duration.ofNanos((long) nanos);
        return maxDelay != null && next.compareTo(maxDelay) > 0 ? maxDelay : next;
    }
}
