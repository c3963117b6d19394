/*
 * A circuit that runs calls with retries inside one of its permits.
 */
package io.micronaut.retry;

public interface CircuitBreakerOperations extends RetryOperations, CircuitBreakerGuard {

    CircuitBreakerSnapshot snapshot();
}
