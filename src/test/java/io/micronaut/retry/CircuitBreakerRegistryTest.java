/*
 * Circuits through the CircuitBreakerRegistry bean: their states, permits, named configuration and
 * the events of their state changes.
 */
package io.micronaut.retry;

import io.micronaut.context.ApplicationContext;
import io.micronaut.context.event.ApplicationEventListener;
import io.micronaut.retry.annotation.CircuitBreaker;
import io.micronaut.retry.annotation.DefaultRetryPredicate;
import jakarta.inject.Singleton;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each test starts its own context, so no circuit, count or state carries over from one test to
 * another.
 */
class CircuitBreakerRegistryTest {

    /**
     * One attempt, no delay, no cap, multiplier 1 and no jitter. Empty includes and excludes retry
     * any failure. The 300 ms reset is why tests sleep 350 ms before they expect HALF_OPEN.
     */
    private static final CircuitBreakerPolicy ONCE = new CircuitBreakerPolicy(
        new RetryPolicy(1, Duration.ZERO, null, 1, 0, new DefaultRetryPredicate(List.of(), List.of())), Duration.ofMillis(300));

    /**
     * Configures the circuit named db with one attempt, a 100 ms reset and a window of 2 that
     * opens at 2 failures.
     */
    private static final Map<String, Object> DB = Map.of(
        "micronaut.retry.circuit-breakers.db.attempts", 1,
        "micronaut.retry.circuit-breakers.db.reset", "100ms",
        "micronaut.retry.circuit-breakers.db.window-size", 2,
        "micronaut.retry.circuit-breakers.db.failure-threshold", 2);

    @Test
    void circuitOpensAtTheThresholdFailsFastAndClosesAfterReset() throws InterruptedException {
        try (ApplicationContext context = ApplicationContext.run()) {
            CircuitBreakerRegistry registry = context.getBean(CircuitBreakerRegistry.class);
            // CircuitBreakerWindow takes the window size and then the failure threshold: 4 calls
            // are kept, and the circuit opens at 2 failures.
            CircuitBreakerOperations circuit = registry.circuitBreaker("db", ONCE, new CircuitBreakerWindow(4, 2));
            AtomicInteger calls = new AtomicInteger();
            fail(circuit, calls);
            assertEquals(CircuitState.CLOSED, circuit.getState());
            fail(circuit, calls);
            // Snapshot fields are name, state, calls in the window and failures in the window. Two
            // failures reach the threshold of 2, so the state is OPEN.
            assertEquals(new CircuitBreakerSnapshot("db", CircuitState.OPEN, 2, 2), circuit.snapshot());
            // An open circuit refuses the call without running the supplier, so calls stays at 2.
            assertThrows(CircuitOpenException.class, () -> circuit.execute(calls::incrementAndGet));
            assertEquals(2, calls.get());
            Thread.sleep(350);
            // The reset is seen through getState alone, with no call made after the sleep.
            assertEquals(CircuitState.HALF_OPEN, circuit.getState());
            assertEquals("ok", circuit.execute(() -> "ok"));
            // A success while half open closes the circuit and empties its window, which gives 0
            // calls and 0 failures.
            assertEquals(new CircuitBreakerSnapshot("db", CircuitState.CLOSED, 0, 0), circuit.snapshot());
            assertSame(circuit, registry.circuitBreaker("db"));
            // Two attempts under one circuit run the failing callable twice for a single execute,
            // so calls reaches 2.
            CircuitBreakerPolicy twice = new CircuitBreakerPolicy(
                new RetryPolicy(2, Duration.ZERO, null, 1, 0, ONCE.retry().predicate()), ONCE.reset());
            calls.set(0);
            fail(registry.circuitBreaker("twice", twice), calls);
            assertEquals(2, calls.get());
        }
    }

    @Test
    void halfOpenCircuitLetsOnePermitOutUntilItIsReleased() throws InterruptedException {
        try (ApplicationContext context = ApplicationContext.run()) {
            CircuitBreakerRegistry registry = context.getBean(CircuitBreakerRegistry.class);
            // No window is passed here. The assertions below show one failure is enough to open
            // this circuit.
            registry.circuitBreaker("guarded", ONCE);
            CircuitBreakerGuard guard = registry.guard("guarded");
            CircuitBreakerGuard.Permit permit = guard.acquire();
            permit.onFailure(new IllegalStateException());
            // The outcome is recorded on the permit before it is released.
            permit.release();
            assertThrows(CircuitOpenException.class, guard::acquire);
            Thread.sleep(350);
            CircuitBreakerGuard.Permit trial = guard.acquire();
            // A half-open circuit hands out a single trial permit, and a second acquire is refused
            // while it is out.
            assertThrows(CircuitOpenException.class, guard::acquire);
            trial.release();
            // A permit released with no outcome recorded is given back, so the circuit stays half
            // open and can be acquired again.
            trial = guard.acquire();
            trial.onFailure(new IllegalStateException());
            trial.release();
            assertEquals(CircuitState.OPEN, guard.getState());
            Thread.sleep(350);
            trial = guard.acquire();
            trial.onSuccess();
            trial.release();
            assertEquals(CircuitState.CLOSED, guard.getState());
        }
    }

    @Test
    void statesAndSnapshotsAreFoundByName() {
        // The configured db circuit is listed with zero counts before any call. other is created
        // on demand from its name alone, and both appear in getNames.
        try (ApplicationContext context = ApplicationContext.run(DB)) {
            CircuitBreakerRegistry registry = context.getBean(CircuitBreakerRegistry.class);
            assertEquals(Optional.of(new CircuitBreakerSnapshot("db", CircuitState.CLOSED, 0, 0)), registry.findSnapshot("db"));
            registry.circuitBreaker("other").execute(() -> "ok");
            assertEquals(Optional.of(CircuitState.CLOSED), registry.findState("other"));
            assertEquals(Optional.of(new CircuitBreakerSnapshot("other", CircuitState.CLOSED, 1, 0)), registry.findSnapshot("other"));
            assertEquals(Optional.empty(), registry.findState("unknown"));
            assertEquals(Optional.empty(), registry.findSnapshot("unknown"));
            assertEquals(Set.of("db", "other"), registry.getNames());
        }
    }

    @Test
    void configuredCircuitShapesRegistryAndAnnotatedCircuits() {
        try (ApplicationContext context = ApplicationContext.run(DB)) {
            CircuitBreakerRegistry registry = context.getBean(CircuitBreakerRegistry.class);
            DbClient client = context.getBean(DbClient.class);
            assertThrows(IllegalStateException.class, client::query);
            // db already exists from the client's call, so it keeps its configured window. A
            // window of (1, 1) would already be open after that one failure, yet the state stays
            // CLOSED.
            assertEquals(CircuitState.CLOSED, registry.circuitBreaker("db", ONCE, new CircuitBreakerWindow(1, 1)).getState());
            assertThrows(IllegalStateException.class, client::query);
            // The second failure reached the configured threshold of 2, so the body is not run and
            // calls stays 2.
            assertThrows(CircuitOpenException.class, client::query);
            assertEquals(2, client.calls.get());
        }
        // A window size of 0, and a threshold of 3 above a window size of 2, are both expected to
        // stop the context from starting.
        for (Map<String, Object> invalid : List.<Map<String, Object>>of(
            Map.of("micronaut.retry.circuit-breakers.db.window-size", 0),
            Map.of("micronaut.retry.circuit-breakers.db.window-size", 2, "micronaut.retry.circuit-breakers.db.failure-threshold", 3))) {
            assertThrows(RuntimeException.class, () -> ApplicationContext.run(invalid), invalid.toString());
        }
    }

    @Test
    void stateChangesArePublishedAsEvents() throws InterruptedException {
        try (ApplicationContext context = ApplicationContext.run()) {
            CircuitBreakerOperations circuit = context.getBean(CircuitBreakerRegistry.class).circuitBreaker("events", ONCE);
            fail(circuit, new AtomicInteger());
            Thread.sleep(350);
            circuit.execute(() -> "ok");
            List<CircuitState> states = context.getBean(StateListener.class).states;
            // Waits at most 50 × 20 ms = 1 s for three events, so the check still holds if events
            // reach the listener after execute returns.
            for (int i = 0; i < 50 && states.size() < 3; i++) {
                Thread.sleep(20);
            }
            assertEquals(List.of(CircuitState.OPEN, CircuitState.HALF_OPEN, CircuitState.CLOSED), states);
        }
    }

    @Test
    void slidingWindowForgetsOldFailuresAndAsyncCallsFailFast() {
        try (ApplicationContext context = ApplicationContext.run()) {
            CircuitBreakerOperations circuit = context.getBean(CircuitBreakerRegistry.class)
                .circuitBreaker("sliding", ONCE, new CircuitBreakerWindow(2, 2));
            AtomicInteger calls = new AtomicInteger();
            fail(circuit, calls);
            circuit.execute(() -> "ok");
            fail(circuit, calls);
            assertEquals(new CircuitBreakerSnapshot("sliding", CircuitState.CLOSED, 2, 1), circuit.snapshot());
            fail(circuit, calls);
            // An open circuit hands back a failed stage instead of throwing, so the refusal comes
            // out of get wrapped in ExecutionException.
            ExecutionException refused = assertThrows(ExecutionException.class,
                () -> circuit.executeAsync(() -> CompletableFuture.completedFuture("ok")).toCompletableFuture().get());
            assertInstanceOf(CircuitOpenException.class, refused.getCause());
        }
    }

    /**
     * Runs a callable that always throws IllegalStateException and counts each run. It asserts the
     * failure passes out unwrapped.
     */
    private static void fail(CircuitBreakerOperations circuit, AtomicInteger calls) {
        assertThrows(IllegalStateException.class, () -> circuit.execute(() -> {
            throw new IllegalStateException("call " + calls.incrementAndGet());
        }));
    }

    @Singleton
    public static class DbClient {

        /**
         * Counts real runs of the body, so the test can tell refused calls from calls that ran.
         */
        final AtomicInteger calls = new AtomicInteger();

        @CircuitBreaker(name = "db")
        public String query() {
            throw new IllegalStateException("call " + calls.incrementAndGet());
        }
    }

    @Singleton
    public static class StateListener implements ApplicationEventListener<CircuitBreakerSnapshot> {

        /**
         * A thread-safe list, so states added from the thread that publishes events are seen by
         * the test's reads.
         */
        final List<CircuitState> states = new CopyOnWriteArrayList<>();

        @Override
        public void onApplicationEvent(CircuitBreakerSnapshot event) {
            states.add(event.state());
        }
    }
}
