/*
 * Looks up circuit breakers by name, optionally with a policy and window, and reports their state,
 * snapshots and the set of known names.
 */
package io.micronaut.retry;

import java.util.Optional;
import java.util.Set;

public interface CircuitBreakerRegistry {

    CircuitBreakerOperations circuitBreaker(String name);

    CircuitBreakerOperations circuitBreaker(String name, CircuitBreakerPolicy policy);

    CircuitBreakerOperations circuitBreaker(String name, CircuitBreakerPolicy policy, CircuitBreakerWindow window);

    CircuitBreakerGuard guard(String name);

    /**
     * Optional lets a caller ask about a name that may not be registered.
     */
    Optional<CircuitState> findState(String name);

    Optional<CircuitBreakerSnapshot> findSnapshot(String name);

    Set<String> getNames();
}
