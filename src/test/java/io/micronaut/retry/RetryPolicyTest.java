/*
 * The rules a retry policy rests on: its delays, its bounds and which failures it retries.
 */
package io.micronaut.retry;

import io.micronaut.retry.annotation.DefaultRetryPredicate;
import org.junit.jupiter.api.Test;

import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Builds RetryPolicy and DefaultRetryPredicate directly, with no application context.
 */
class RetryPolicyTest {

    /**
     * Empty includes and excludes retry every failure, a checked Exception included, as the last
     * test asserts.
     */
    private static final DefaultRetryPredicate ALL = new DefaultRetryPredicate(List.of(), List.of());

    @Test
    void delayGrowsByTheMultiplierUpToTheCap() {
        // The arguments are attempts, delay, maxDelay, multiplier, jitter and predicate. Before
        // retry n the delay is 100 × 2^(n-1): 100, then 200, then 400 capped to 300.
        RetryPolicy policy = new RetryPolicy(5, Duration.ofMillis(100), Duration.ofMillis(300), 2, 0, ALL);
        assertEquals(Duration.ofMillis(100), policy.delayBefore(1));
        assertEquals(Duration.ofMillis(200), policy.delayBefore(2));
        assertEquals(Duration.ofMillis(300), policy.delayBefore(3));
    }

    @Test
    void jitterAddsAtMostItsShareOfTheDelay() {
        // With multiplier 1 and no cap the base delay is 100 ms, and a jitter of 0.5 may add up to
        // 50 ms. The check is repeated 100 times because the added share is random.
        RetryPolicy policy = new RetryPolicy(3, Duration.ofMillis(100), null, 1, 0.5, ALL);
        for (int i = 0; i < 100; i++) {
            Duration delay = policy.delayBefore(1);
            assertTrue(delay.compareTo(Duration.ofMillis(100)) >= 0 && delay.compareTo(Duration.ofMillis(150)) <= 0, delay::toString);
        }
    }

    @Test
    void outOfRangeValuesAreRefusedByName() {
        // Each refusal message starts with the name of the parameter it rejects: attempts of 0, a
        // multiplier below 1 and a negative jitter.
        assertTrue(assertThrows(IllegalArgumentException.class,
            () -> new RetryPolicy(0, Duration.ZERO, null, 1, 0, ALL)).getMessage().startsWith("attempts"));
        assertTrue(assertThrows(IllegalArgumentException.class,
            () -> new RetryPolicy(1, Duration.ZERO, null, 0.5, 0, ALL)).getMessage().startsWith("multiplier"));
        assertTrue(assertThrows(IllegalArgumentException.class,
            () -> new RetryPolicy(1, Duration.ZERO, null, 1, -0.1, ALL)).getMessage().startsWith("jitter"));
    }

    @Test
    void excludesWinOverIncludesAndIncludesLimitWhatIsRetried() {
        // UncheckedIOException is a RuntimeException, so it is both included and excluded, and the
        // exclusion wins. A plain Exception is outside the includes and is not retried.
        DefaultRetryPredicate predicate = new DefaultRetryPredicate(
            List.of(RuntimeException.class), List.of(UncheckedIOException.class));
        assertTrue(predicate.test(new IllegalStateException()));
        assertFalse(predicate.test(new UncheckedIOException(null, new java.io.IOException())));
        assertFalse(predicate.test(new Exception()));
        assertTrue(ALL.test(new Exception()));
    }
}
