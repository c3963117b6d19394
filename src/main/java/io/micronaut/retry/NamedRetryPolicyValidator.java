/*
 * Built eagerly at context startup when retry policies are configured; converting every named
 * configuration means any exception thrown there fails startup.
 */
package io.micronaut.retry;

import io.micronaut.context.annotation.Context;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.Internal;

import java.util.List;

@Internal
@Context
@Requires(property = "micronaut.retry.policies")
final class NamedRetryPolicyValidator {

    NamedRetryPolicyValidator(List<NamedRetryPolicyConfiguration> configurations) {
        for (NamedRetryPolicyConfiguration configuration : configurations) {
            // The returned policy is unused, and an empty list checks nothing.
            configuration.toPolicy();
        }
    }
}
