/*
 * Holds the retry policies configured by name and creates operations for them.
 */
package io.micronaut.retry;

import io.micronaut.core.annotation.Internal;
import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

@Internal
@Singleton
final class DefaultRetryRegistry implements RetryRegistry {

    /**
     * Sorted by name; when two configurations share a name, the later one wins.
     */
    private final Map<String, RetryPolicy> policies = new TreeMap<>();

    private final RetryOperationsFactory retryOperationsFactory;

    DefaultRetryRegistry(List<NamedRetryPolicyConfiguration> configurations, RetryOperationsFactory retryOperationsFactory) {
        for (NamedRetryPolicyConfiguration configuration : configurations) {
            // toPolicy resolves class names and validates values now, so a bad policy makes
            // construction of the registry fail.
            policies.put(configuration.getName(), configuration.toPolicy());
        }
        this.retryOperationsFactory = retryOperationsFactory;
    }

    @Override
    public Optional<RetryPolicy> findPolicy(String name) {
        return Optional.ofNullable(policies.get(name));
    }

    @Override
    public RetryOperations retry(String name) {
        // Builds fresh operations on every call.
        return retryOperationsFactory.create(getPolicy(name));
    }

    @Override
    public Set<String> getNames() {
        // A read-only view of a map that is only filled in the constructor.
        return Collections.unmodifiableSet(policies.keySet());
    }
}
