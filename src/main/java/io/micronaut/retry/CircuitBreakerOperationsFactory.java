/*
 * Creates a named circuit that hands each of its state changes to a listener.
 */
package io.micronaut.retry;

import java.util.function.Consumer;

public interface CircuitBreakerOperationsFactory {

    CircuitBreakerOperations create(
        String name,
        CircuitBreakerPolicy policy,
        CircuitBreakerWindow window,
        Consumer<CircuitBreakerSnapshot> onStateChange);
}
