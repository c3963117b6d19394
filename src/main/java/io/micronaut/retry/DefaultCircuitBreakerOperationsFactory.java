/*
 * Creates circuits: each counts the outcomes of its last calls, opens when the failures among
 * them reach the threshold, half-opens once reset has passed and lets one trial call through, which
 * closes it again on success.
 */
package io.micronaut.retry;

import io.micronaut.core.annotation.Internal;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Each circuit created here runs its calls through retry operations built from the policy's retry
 * part, so one call, with all its retries, counts as a single outcome in the window.
 */
@Internal
@Singleton
final class DefaultCircuitBreakerOperationsFactory implements CircuitBreakerOperationsFactory {

    private final RetryOperationsFactory retryOperationsFactory;

    DefaultCircuitBreakerOperationsFactory(@Named("scheduled") ExecutorService executorService) {
        // Retry operations use the same scheduled executor; DefaultRetryOperationsFactory casts
        // it, so it must be a ScheduledExecutorService or construction fails with
        // ClassCastException.
        this.retryOperationsFactory = new DefaultRetryOperationsFactory(executorService);
    }

    @Override
    public CircuitBreakerOperations create(
        String name,
        CircuitBreakerPolicy policy,
        CircuitBreakerWindow window,
        Consumer<CircuitBreakerSnapshot> onStateChange) {
        // Each call returns a new, independent circuit that starts CLOSED with an empty window;
        // NamedCircuits is what keeps one per name.
        return new Circuit(name, policy.reset(), window, retryOperationsFactory.create(policy.retry()), onStateChange);
    }

    /**
     * All mutable state (outcomes, state, openedAt, trialOut) is guarded by the circuit's monitor,
     * and since moveTo runs only from synchronized methods, onStateChange is called while that
     * monitor is held.
     */
    private static final class Circuit implements CircuitBreakerOperations {

        private final String name;

        private final Duration reset;

        private final CircuitBreakerWindow window;

        private final RetryOperations retry;

        private final Consumer<CircuitBreakerSnapshot> onStateChange;

        /**
         * The outcomes of the last calls, oldest first: true for a failure.
         */
        private final Deque<Boolean> outcomes = new ArrayDeque<>();

        private CircuitState state = CircuitState.CLOSED;

        /**
         * System.nanoTime() when the circuit last opened; only its difference from a later
         * nanoTime() is meaningful, and getState compares that difference with reset.
         */
        private long openedAt;

        /**
         * True while the single HALF_OPEN trial permit is out and not yet released; any further
         * acquire in HALF_OPEN is refused until then.
         */
        private boolean trialOut;

        Circuit(String name, Duration reset, CircuitBreakerWindow window, RetryOperations retry,
                Consumer<CircuitBreakerSnapshot> onStateChange) {
            this.name = name;
            this.reset = reset;
            this.window = window;
            this.retry = retry;
            this.onStateChange = onStateChange;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public synchronized CircuitState getState() {
            // OPEN turns into HALF_OPEN lazily, only when the state is read here (also through
            // acquire and snapshot), and that move fires onStateChange. Example: reset 20s, opened
            // at 100s, a read at 119s stays OPEN, a read at 120s half-opens.
            if (state == CircuitState.OPEN && System.nanoTime() - openedAt >= reset.toNanos()) {
                moveTo(CircuitState.HALF_OPEN);
            }
            return state;
        }

        @Override
        public synchronized Permit acquire() {
            CircuitState current = getState();
            // The refusal is thrown before any attempt is made, so it records no outcome in the
            // window.
            if (current == CircuitState.OPEN || current == CircuitState.HALF_OPEN && trialOut) {
                throw new CircuitOpenException(name);
            }
            // Captured per permit, so only the permit that took the trial slot frees it on
            // release.
            boolean trial = current == CircuitState.HALF_OPEN;
            if (trial) {
                trialOut = true;
            }
            return new Permit() {
                @Override
                public void onSuccess() {
                    record(false);
                }

                @Override
                public void onFailure(Throwable cause) {
                    record(true);
                }

                @Override
                public void release() {
                    // Callers report the outcome before releasing; a failed trial has already
                    // reopened the circuit in record by the time the slot is freed, so no second
                    // trial can slip in between.
                    if (trial) {
                        synchronized (Circuit.this) {
                            trialOut = false;
                        }
                    }
                }
            };
        }

        @Override
        public synchronized CircuitBreakerSnapshot snapshot() {
            // calls is the number of outcomes held, at most window.size(); reading the state may
            // half-open the circuit first.
            return new CircuitBreakerSnapshot(name, getState(), outcomes.size(), failures());
        }

        @Override
        public <T> T execute(Supplier<T> supplier) {
            // A refusal is thrown straight to the caller and the supplier is never called.
            Permit permit = acquire();
            try {
                // Every attempt of the retry policy runs inside this one permit; only the final
                // result or final failure is recorded.
                T result = retry.execute(supplier);
                permit.onSuccess();
                return result;
            } catch (Throwable failure) {
                permit.onFailure(failure);
                // Rethrowing the caught Throwable compiles because the try block throws only
                // unchecked exceptions, so the caller sees the last failure unchanged.
                throw failure;
            } finally {
                permit.release();
            }
        }

        @Override
        public <T> CompletionStage<T> executeAsync(Supplier<? extends CompletionStage<T>> supplier) {
            Permit permit;
            try {
                permit = acquire();
            } catch (CircuitOpenException e) {
                // For asynchronous callers a refusal becomes a failed stage instead of a thrown
                // exception.
                return CompletableFuture.failedStage(e);
            }
            // whenComplete yields a stage with the same outcome as the retried one, completed
            // after the outcome is recorded and the permit released.
            return retry.executeAsync(supplier).whenComplete((value, failure) -> {
                if (failure == null) {
                    permit.onSuccess();
                } else {
                    permit.onFailure(failure);
                }
                permit.release();
            });
        }

        private synchronized void record(boolean failure) {
            // The window slides: with size 5, a sixth outcome drops the oldest, so failures()
            // counts only the last five calls.
            outcomes.addLast(failure);
            if (outcomes.size() > window.size()) {
                outcomes.removeFirst();
            }
            // A successful trial wipes the window so the closed circuit counts afresh; a failed
            // trial reopens at once, with no threshold. Outcomes arriving while OPEN, from calls
            // admitted before it opened, are only added to the window.
            if (state == CircuitState.HALF_OPEN && !failure) {
                outcomes.clear();
                moveTo(CircuitState.CLOSED);
            } else if (failure && (state == CircuitState.HALF_OPEN
                || state == CircuitState.CLOSED && failures() >= window.failureThreshold())) {
                // Example: size 5, threshold 3, window F S F S, then an F gives 3 failures, so the
                // circuit opens and the reset clock starts again.
                openedAt = System.nanoTime();
                moveTo(CircuitState.OPEN);
            }
        }

        private int failures() {
            // Walks the whole window; called on every failure and on every state change.
            return (int) outcomes.stream().filter(failure -> failure).count();
        }

        private void moveTo(CircuitState next) {
            // The snapshot carries the counts at the moment of the change; a close after a
            // successful trial reports 0 calls and 0 failures.
            state = next;
            onStateChange.accept(new CircuitBreakerSnapshot(name, next, outcomes.size(), failures()));
        }
    }
}
