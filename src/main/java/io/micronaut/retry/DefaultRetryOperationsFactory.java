/*
 * Retries synchronous calls in the calling thread and asynchronous ones on the scheduled executor,
 * until a call succeeds, the policy refuses the failure or the attempts are used up.
 */
package io.micronaut.retry;

import io.micronaut.core.annotation.Internal;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@Internal
@Singleton
final class DefaultRetryOperationsFactory implements RetryOperationsFactory {

    private final ScheduledExecutorService scheduler;

    DefaultRetryOperationsFactory(@Named("scheduled") ExecutorService executorService) {
        // Asynchronous retries are scheduled after a delay, so the executor must be a
        // ScheduledExecutorService; otherwise this cast throws ClassCastException.
        this.scheduler = (ScheduledExecutorService) executorService;
    }

    @Override
    public RetryOperations create(RetryPolicy policy) {
        // The operations keep no per-call state, so one instance can serve concurrent calls.
        return new Operations(policy, scheduler);
    }

    private record Operations(RetryPolicy policy, ScheduledExecutorService scheduler) implements RetryOperations {

        @Override
        public <T> T execute(Supplier<T> supplier) {
            // attempt counts the calls made so far: with attempts 3, failures on attempts 1 and 2
            // are retried and the failure of attempt 3 is thrown.
            for (int attempt = 1; ; attempt++) {
                try {
                    return supplier.get();
                } catch (Throwable failure) {
                    if (!retries(attempt, failure)) {
                        throw failure;
                    }
                    try {
                        // delayBefore(1) is the wait after the first attempt; with delay 1s and
                        // multiplier 2 the waits are 1s, then 2s, each possibly raised by jitter
                        // and capped by maxDelay. The calling thread is blocked meanwhile.
                        Thread.sleep(policy.delayBefore(attempt));
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and gives up with the last failure instead
                        // of retrying.
                        Thread.currentThread().interrupt();
                        throw failure;
                    }
                }
            }
        }

        @Override
        public <T> CompletionStage<T> executeAsync(Supplier<? extends CompletionStage<T>> supplier) {
            // result is completed once, by the final attempt, and never by a failure that is
            // retried.
            CompletableFuture<T> result = new CompletableFuture<>();
            attempt(supplier, 1, result);
            return result;
        }

        private <T> void attempt(Supplier<? extends CompletionStage<T>> supplier, int attempt, CompletableFuture<T> result) {
            CompletionStage<T> stage;
            try {
                stage = supplier.get();
            } catch (Throwable failure) {
                // A supplier that throws instead of returning a failed stage is handled the same
                // way, so it is retried as well.
                stage = CompletableFuture.failedStage(failure);
            }
            stage.whenComplete((value, failure) -> {
                // Stages derived from a failed stage report a CompletionException; unwrapping lets
                // the predicate and the caller see the real failure.
                Throwable cause = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
                if (cause == null) {
                    result.complete(value);
                } else if (retries(attempt, cause)) {
                    // The first attempt runs on the caller's thread; each retry runs on a
                    // scheduler thread once its delay has passed.
                    scheduler.schedule(() -> attempt(supplier, attempt + 1, result),
                        policy.delayBefore(attempt).toNanos(), TimeUnit.NANOSECONDS);
                } else {
                    result.completeExceptionally(cause);
                }
            });
        }

        private boolean retries(int attempt, Throwable failure) {
            // Both the attempt limit and the predicate must allow a retry; attempts 1 means no
            // retry at all.
            return attempt < policy.attempts() && policy.predicate().test(failure);
        }
    }
}
