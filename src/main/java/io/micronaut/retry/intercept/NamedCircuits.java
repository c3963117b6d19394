/*
 * One circuit per name, created on first use from the name's configuration, else from the policy
 * and window the caller gives, else from the defaults.
 */
package io.micronaut.retry.intercept;

import io.micronaut.core.annotation.Internal;
import io.micronaut.retry.CircuitBreakerOperations;
import io.micronaut.retry.CircuitBreakerOperationsFactory;
import io.micronaut.retry.CircuitBreakerPolicy;
import io.micronaut.retry.CircuitBreakerSnapshot;
import io.micronaut.retry.CircuitBreakerWindow;
import io.micronaut.retry.NamedCircuitBreakerConfiguration;
import jakarta.inject.Singleton;
import org.jspecify.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

@Internal
@Singleton
public final class NamedCircuits {

    /**
     * Filled once in the constructor; when two configurations share a name, the later one wins.
     */
    private final Map<String, NamedCircuitBreakerConfiguration> configurations = new ConcurrentHashMap<>();

    /**
     * Circuits are never removed, so each name keeps its circuit and window for as long as this
     * bean lives.
     */
    private final Map<String, CircuitBreakerOperations> circuits = new ConcurrentHashMap<>();

    private final CircuitBreakerOperationsFactory factory;

    public NamedCircuits(List<NamedCircuitBreakerConfiguration> configurations, CircuitBreakerOperationsFactory factory) {
        configurations.forEach(configuration -> this.configurations.put(configuration.getName(), configuration));
        this.factory = factory;
    }

    public CircuitBreakerOperations circuit(
        String name,
        @Nullable CircuitBreakerPolicy policy,
        @Nullable CircuitBreakerWindow window,
        Consumer<CircuitBreakerSnapshot> onStateChange) {
        // computeIfAbsent builds at most one circuit per name, even when first calls race; the
        // policy, window and onStateChange of later calls are ignored.
        return circuits.computeIfAbsent(name, key -> {
            NamedCircuitBreakerConfiguration configuration = configurations.get(key);
            // A configuration wins over the policy and window the caller passes.
            if (configuration != null) {
                return factory.create(key, configuration.toPolicy(), configuration.toWindow(), onStateChange);
            }
            // An unconfigured name takes the configuration defaults for whichever of policy and
            // window the caller leaves null: 3 attempts 1s apart, a 20s reset, and a window of 1
            // with threshold 1.
            NamedCircuitBreakerConfiguration defaults = new NamedCircuitBreakerConfiguration(key);
            return factory.create(key, policy != null ? policy : defaults.toPolicy(),
                window != null ? window : defaults.toWindow(), onStateChange);
        });
    }

    public Optional<CircuitBreakerOperations> find(String name) {
        // Does not create, so the result is empty until the name is first used.
        return Optional.ofNullable(circuits.get(name));
    }

    public Set<String> getNames() {
        // A new sorted set on each call: the configured names plus any created on first use.
        Set<String> names = new TreeSet<>(configurations.keySet());
        names.addAll(circuits.keySet());
        return names;
    }
}
