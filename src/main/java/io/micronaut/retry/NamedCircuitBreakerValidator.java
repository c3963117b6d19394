/*
 * Built eagerly at context startup when circuit-breaker properties exist; converting every named
 * configuration to a policy and window means any exception thrown there fails startup.
 */
package io.micronaut.retry;

import io.micronaut.context.annotation.Context;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.Internal;

import java.util.List;

@Internal
@Context
@Requires(property = "micronaut.retry.circuit-breakers")
final class NamedCircuitBreakerValidator {

    NamedCircuitBreakerValidator(List<NamedCircuitBreakerConfiguration> configurations) {
        for (NamedCircuitBreakerConfiguration configuration : configurations) {
            // Both results are discarded, so only the conversions' side effects, such as
            // exceptions, matter.
            configuration.toPolicy();
            configuration.toWindow();
        }
    }
}
