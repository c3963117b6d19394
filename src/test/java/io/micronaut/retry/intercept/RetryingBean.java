/*
 * A bean whose methods fail a given number of times, each under another retry annotation.
 */
package io.micronaut.retry.intercept;

import io.micronaut.retry.annotation.CircuitBreaker;
import io.micronaut.retry.annotation.Retryable;
import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Every method goes through call, which shares one counter, so a test's count covers whichever
 * method it invokes.
 */
@Singleton
public class RetryingBean {

    /**
     * Package-private so the tests can read the count and reset it.
     */
    final AtomicInteger calls = new AtomicInteger();

    /**
     * Delays of 10 ms, then 10 × 2 = 20 capped to 15 ms. IllegalArgumentException is never
     * retried.
     */
    @Retryable(attempts = 3, delay = "10ms", maxDelay = "15ms", multiplier = 2, excludes = IllegalArgumentException.class)
    public int plain(int failures, RuntimeException failure) {
        return call(failures, failure);
    }

    @Retryable(attempts = 3, delay = "10ms")
    public CompletionStage<Integer> async(int failures) {
        // The failure is raised inside supplyAsync, so it appears in the returned stage instead of
        // being thrown.
        return CompletableFuture.supplyAsync(() -> call(failures, new IllegalStateException()));
    }

    @Retryable(attempts = 3, delay = "10ms", predicate = OnlyIllegalState.class)
    public int predicated(RuntimeException failure) {
        // With failures at 9, every call within the 3 attempts throws the given failure.
        return call(9, failure);
    }

    @Retryable(name = "fast")
    public int named(int failures) {
        return call(failures, new IllegalStateException());
    }

    @Retryable(name = "nope")
    public int unknown() {
        // With failures at 0, call returns the count and never throws the null failure.
        return call(0, null);
    }

    @CircuitBreaker(attempts = 1, reset = "200ms")
    public int circuit(int failures) {
        return call(failures, new IllegalStateException());
    }

    /**
     * The counter is incremented before the check, so failures 2 throws at calls 1 and 2 and
     * returns 3.
     */
    private int call(int failures, RuntimeException failure) {
        int call = calls.incrementAndGet();
        if (call <= failures) {
            throw failure;
        }
        return call;
    }

    /**
     * Named by the predicate attribute on predicated, it retries only IllegalStateException.
     */
    public static final class OnlyIllegalState implements Predicate<Throwable> {

        @Override
        public boolean test(Throwable failure) {
            return failure instanceof IllegalStateException;
        }
    }
}
