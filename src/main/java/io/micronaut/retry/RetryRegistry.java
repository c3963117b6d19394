/*
 * Resolves retry policies and operations by configured name and lists the available names.
 */
package io.micronaut.retry;

import java.util.Optional;
import java.util.Set;

public interface RetryRegistry {

    Optional<RetryPolicy> findPolicy(String name);

    default RetryPolicy getPolicy(String name) {
        // Unlike findPolicy, a missing name throws, and the message gives the expected property
        // path and every configured name.
        return findPolicy(name).orElseThrow(() -> new IllegalArgumentException(
            "No retry policy named [" + name + "] is configured, expected one under micronaut.retry.policies."
                + name + ", configured: " + getNames()
        ));
    }

    RetryOperations retry(String name);

    Set<String> getNames();
}
