/*
 * Runs a call, synchronous or asynchronous, again on failure as a policy says.
 */
package io.micronaut.retry;

import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

public interface RetryOperations {

    <T> T execute(Supplier<T> supplier);

    <T> CompletionStage<T> executeAsync(Supplier<? extends CompletionStage<T>> supplier);
}
