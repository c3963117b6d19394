/*
 * A circuit breaker configured under micronaut.retry.circuit-breakers.NAME; a circuit with no
 * configuration of its own uses these defaults.
 */
package io.micronaut.retry;

import io.micronaut.context.annotation.EachProperty;
import io.micronaut.context.annotation.Parameter;
import io.micronaut.retry.annotation.DefaultRetryPredicate;

import java.time.Duration;
import java.util.List;

/**
 * One instance per name under this prefix, named by its key.
 */
@EachProperty("micronaut.retry.circuit-breakers")
public final class NamedCircuitBreakerConfiguration {

    private final String name;

    private int attempts = 3;

    private Duration delay = Duration.ofSeconds(1);

    private Duration reset = Duration.ofSeconds(20);

    /**
     * A window of 1 with threshold 1 means any call whose retries all fail opens the circuit.
     */
    private int windowSize = 1;

    private int failureThreshold = 1;

    public NamedCircuitBreakerConfiguration(@Parameter String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setDelay(Duration delay) {
        this.delay = delay;
    }

    public void setReset(Duration reset) {
        this.reset = reset;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public void setFailureThreshold(int failureThreshold) {
        this.failureThreshold = failureThreshold;
    }

    public CircuitBreakerPolicy toPolicy() {
        // Retries wait a fixed delay (multiplier 1, no cap, no jitter), and the empty include and
        // exclude lists retry every failure; RetryPolicy rejects attempts below 1.
        return new CircuitBreakerPolicy(
            new RetryPolicy(attempts, delay, null, 1.0, 0, new DefaultRetryPredicate(List.of(), List.of())), reset);
    }

    public CircuitBreakerWindow toWindow() {
        // CircuitBreakerWindow rejects a threshold below 1 or above the window size, so a bad pair
        // fails here, when the circuit is first created.
        return new CircuitBreakerWindow(windowSize, failureThreshold);
    }
}
