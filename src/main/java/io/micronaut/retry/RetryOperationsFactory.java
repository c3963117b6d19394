/*
 * Creates the retry operations that follow a policy.
 */
package io.micronaut.retry;

public interface RetryOperationsFactory {

    RetryOperations create(RetryPolicy policy);
}
