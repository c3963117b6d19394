/*
 * A circuit's state with the calls and failures in its window; also the event published on each
 * state change.
 */
package io.micronaut.retry;

public record CircuitBreakerSnapshot(String name, CircuitState state, int calls, int failures) {
}
