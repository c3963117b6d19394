/*
 * Named retry policies through the RetryRegistry bean, and their validation at startup.
 */
package io.micronaut.retry;

import io.micronaut.context.ApplicationContext;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test runs its own context from the property maps it needs.
 */
class RetryRegistryTest {

    /**
     * strict sets no attempts, so it takes the default count. Excludes are given as class names
     * and are resolved when the context starts, as the invalid includes case below shows.
     */
    private static final Map<String, Object> POLICIES = Map.of(
        "micronaut.retry.policies.fast.attempts", 3,
        "micronaut.retry.policies.fast.delay", "10ms",
        "micronaut.retry.policies.strict.delay", "10ms",
        "micronaut.retry.policies.strict.excludes", List.of("java.lang.IllegalArgumentException"));

    @Test
    void namedPolicyRetriesAndUnknownNameIsRefused() {
        try (ApplicationContext context = ApplicationContext.run(POLICIES)) {
            RetryRegistry registry = context.getBean(RetryRegistry.class);
            assertEquals(Set.of("fast", "strict"), registry.getNames());
            assertEquals(Duration.ofMillis(10), registry.findPolicy("fast").orElseThrow().delay());
            AtomicInteger calls = new AtomicInteger();
            // failUntil(3, n) throws on calls 1 and 2 and returns 3 on the third call, which is
            // the last of the 3 attempts.
            assertEquals(3, registry.retry("fast").execute(() -> failUntil(3, calls.incrementAndGet())));
            calls.set(0);
            IllegalStateException last = assertThrows(IllegalStateException.class,
                () -> registry.retry("fast").execute(() -> failUntil(9, calls.incrementAndGet())));
            // All 3 attempts fail, and the failure rethrown is the one from the last call.
            assertEquals("call 3", last.getMessage());
            calls.set(0);
            assertThrows(IllegalArgumentException.class, () -> registry.retry("strict").execute(() -> {
                throw new IllegalArgumentException("call " + calls.incrementAndGet());
            }));
            // IllegalArgumentException is excluded under strict, so it is rethrown after a single
            // call.
            assertEquals(1, calls.get());
            assertTrue(registry.findPolicy("nope").isEmpty());
            IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class, () -> registry.retry("nope"));
            // The message gives the property prefix the name was looked up under and the names
            // that are configured.
            assertEquals("No retry policy named [nope] is configured, expected one under micronaut.retry.policies.nope,"
                + " configured: [fast, strict]", unknown.getMessage());
        }
    }

    @Test
    void namedPolicyRetriesAsynchronously() throws Exception {
        try (ApplicationContext context = ApplicationContext.run(POLICIES)) {
            RetryOperations retry = context.getBean(RetryRegistry.class).retry("fast");
            AtomicInteger calls = new AtomicInteger();
            // The failure comes out in the stage that supplyAsync returns, and each retry calls
            // the supplier again for a new stage.
            assertEquals(3, retry.executeAsync(() -> CompletableFuture.supplyAsync(() -> failUntil(3, calls.incrementAndGet())))
                .toCompletableFuture().get(5, TimeUnit.SECONDS));
            calls.set(0);
            ExecutionException last = assertThrows(ExecutionException.class, () -> retry
                .executeAsync(() -> CompletableFuture.completedFuture(failUntil(9, calls.incrementAndGet())))
                .toCompletableFuture().get(5, TimeUnit.SECONDS));
            assertEquals("call 3", last.getCause().getMessage());
        }
    }

    @Test
    void invalidPolicyFailsStartupAndNoPolicyNeedsNoValidator() {
        // Covers attempts of 0, an include naming a class that cannot be loaded, and a jitter of
        // 2. Each is expected to fail startup.
        for (Map<String, Object> invalid : List.<Map<String, Object>>of(
            Map.of("micronaut.retry.policies.bad.attempts", 0),
            Map.of("micronaut.retry.policies.bad.includes", List.of("no.such.Failure")),
            Map.of("micronaut.retry.policies.bad.jitter", 2))) {
            // The startup failure may wrap the IllegalArgumentException, so the cause chain is
            // searched for it.
            RuntimeException e = assertThrows(RuntimeException.class, () -> ApplicationContext.run(invalid));
            assertTrue(causedByIllegalArgument(e), invalid.toString());
        }
        try (ApplicationContext context = ApplicationContext.run()) {
            // With no policies configured, the validator bean is not created and the registry has
            // no names.
            assertFalse(context.containsBean(NamedRetryPolicyValidator.class));
            assertTrue(context.getBean(RetryRegistry.class).getNames().isEmpty());
        }
    }

    /**
     * Throws for each call number below success. For example, success 3 gives failures at calls 1
     * and 2.
     */
    private static int failUntil(int success, int call) {
        if (call < success) {
            throw new IllegalStateException("call " + call);
        }
        return call;
    }

    /**
     * Walks getCause recursively and stops with false at the first null cause.
     */
    private static boolean causedByIllegalArgument(Throwable failure) {
        return failure instanceof IllegalArgumentException
            || failure.getCause() != null && causedByIllegalArgument(failure.getCause());
    }
}
