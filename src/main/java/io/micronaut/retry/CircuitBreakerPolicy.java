/*
 * How each call through a circuit is retried, and how long the circuit stays open.
 */
package io.micronaut.retry;

import java.time.Duration;

public record CircuitBreakerPolicy(RetryPolicy retry, Duration reset) {
}
