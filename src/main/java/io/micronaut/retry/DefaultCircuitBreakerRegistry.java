/*
 * The application's circuits by name: configured ones exist from startup, others are created on
 * first use; each state change is published as an event.
 */
package io.micronaut.retry;

import io.micronaut.context.event.ApplicationEventPublisher;
import io.micronaut.core.annotation.Internal;
import io.micronaut.retry.intercept.NamedCircuits;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;
import org.jspecify.annotations.Nullable;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Circuits live in NamedCircuits; this registry supplies the state-change listener and maps
 * lookups onto it.
 */
@Internal
@Singleton
final class DefaultCircuitBreakerRegistry implements CircuitBreakerRegistry {

    private final NamedCircuits circuits;

    private final @Nullable ApplicationEventPublisher<Object> eventPublisher;

    private final ExecutorService executorService;

    @Inject
    DefaultCircuitBreakerRegistry(
        NamedCircuits circuits,
        @Nullable ApplicationEventPublisher<Object> eventPublisher,
        @Named("scheduled") ExecutorService executorService) {
        this.circuits = circuits;
        this.eventPublisher = eventPublisher;
        this.executorService = executorService;
        // Every configured circuit is created here, so it exists, and findState and findSnapshot
        // return it, before its first use.
        circuits.getNames().forEach(this::circuitBreaker);
    }

    @Override
    public CircuitBreakerOperations circuitBreaker(String name) {
        // Null policy and window let NamedCircuits use the name's configuration or its defaults.
        return circuitBreaker(name, null, null);
    }

    @Override
    public CircuitBreakerOperations circuitBreaker(String name, CircuitBreakerPolicy policy) {
        return circuitBreaker(name, policy, null);
    }

    @Override
    public CircuitBreakerOperations circuitBreaker(
        String name,
        @Nullable CircuitBreakerPolicy policy,
        @Nullable CircuitBreakerWindow window) {
        // Only the first call for a name decides its policy, window and listener; later calls get
        // that same circuit whatever they pass.
        return circuits.circuit(name, policy, window, this::publish);
    }

    @Override
    public CircuitBreakerGuard guard(String name) {
        // Creates the circuit if it does not exist yet.
        return circuitBreaker(name);
    }

    @Override
    public Optional<CircuitState> findState(String name) {
        // Looks up without creating, so a name neither configured nor used gives empty; reading
        // the state may half-open an OPEN circuit and publish that change.
        return circuits.find(name).map(CircuitBreakerGuard::getState);
    }

    @Override
    public Optional<CircuitBreakerSnapshot> findSnapshot(String name) {
        return circuits.find(name).map(CircuitBreakerOperations::snapshot);
    }

    @Override
    public Set<String> getNames() {
        return circuits.getNames();
    }

    private void publish(CircuitBreakerSnapshot snapshot) {
        if (eventPublisher != null) {
            // moveTo calls this while holding the circuit's lock; handing the event to the
            // executor keeps listeners off that lock and off the caller's thread. With no
            // publisher, changes are dropped.
            executorService.execute(() -> eventPublisher.publishEvent(snapshot));
        }
    }
}
