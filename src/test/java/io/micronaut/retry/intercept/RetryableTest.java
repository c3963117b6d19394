/*
 * Retryable and CircuitBreaker on a bean's methods, through the context's interceptor.
 */
package io.micronaut.retry.intercept;

import io.micronaut.context.ApplicationContext;
import io.micronaut.retry.CircuitOpenException;
import io.micronaut.retry.RetryPolicy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One context and one bean are shared by every test. Only the call counter is reset between tests,
 * so circuit state made by one test stays for the others.
 */
class RetryableTest {

    private static ApplicationContext context;

    private static RetryingBean bean;

    @BeforeAll
    static void start() {
        // The policy fast allows 2 attempts with a 10 ms delay, as used by named.
        context = ApplicationContext.run(Map.of(
            "micronaut.retry.policies.fast.attempts", 2,
            "micronaut.retry.policies.fast.delay", "10ms"));
        bean = context.getBean(RetryingBean.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @BeforeEach
    void resetCalls() {
        // The bean is a singleton shared across tests, so its counter would otherwise carry over.
        bean.calls.set(0);
    }

    @Test
    void retriesUntilSuccessOrRethrowsTheLastFailure() {
        // plain allows 3 attempts, so two failures are followed by success at call 3.
        assertEquals(3, bean.plain(2, new IllegalStateException()));
        bean.calls.set(0);
        IllegalStateException last = new IllegalStateException("last");
        // Exceptions do not override equals, so this asserts that the very instance from the last
        // attempt is rethrown.
        assertEquals(last, assertThrows(IllegalStateException.class, () -> bean.plain(9, last)));
        assertEquals(3, bean.calls.get());
        bean.calls.set(0);
        // plain excludes IllegalArgumentException, so it is rethrown after one call.
        assertThrows(IllegalArgumentException.class, () -> bean.plain(9, new IllegalArgumentException()));
        assertEquals(1, bean.calls.get());
    }

    @Test
    void completionStageIsRetriedAsynchronously() throws Exception {
        assertEquals(3, bean.async(2).toCompletableFuture().get(5, TimeUnit.SECONDS));
    }

    @Test
    void customPredicateDecidesWhatIsRetried() {
        assertThrows(IllegalStateException.class, () -> bean.predicated(new IllegalStateException()));
        // OnlyIllegalState retries IllegalStateException, so all 3 attempts run.
        // UnsupportedOperationException is not retried and stops after 1.
        assertEquals(3, bean.calls.get());
        bean.calls.set(0);
        assertThrows(UnsupportedOperationException.class, () -> bean.predicated(new UnsupportedOperationException()));
        assertEquals(1, bean.calls.get());
    }

    @Test
    void namedRetryFollowsItsConfiguredPolicy() {
        // named(1) fails once and returns 2, within fast's 2 attempts. named(2) fails at both
        // attempts.
        assertEquals(2, bean.named(1));
        bean.calls.set(0);
        assertThrows(IllegalStateException.class, () -> bean.named(2));
        assertEquals(2, bean.calls.get());
        assertTrue(assertThrows(IllegalArgumentException.class, bean::unknown).getMessage()
            .startsWith("No retry policy named [nope] is configured"));
    }

    @Test
    void circuitBreakerFailsFastWhileOpenAndClosesAfterReset() throws InterruptedException {
        // One failure opens this circuit. circuit(0) is then refused without running the body, so
        // calls stays 1.
        assertThrows(IllegalStateException.class, () -> bean.circuit(1));
        assertThrows(CircuitOpenException.class, () -> bean.circuit(0));
        assertEquals(1, bean.calls.get());
        // 250 ms exceeds the 200 ms reset. The trial call is call 2, above failures 1, so it
        // succeeds and closes the circuit, and the next call returns 3.
        Thread.sleep(250);
        assertEquals(2, bean.circuit(1));
        assertEquals(3, bean.circuit(1));
    }

    @Test
    void onlyPlainRetriesGetTheirPolicyUpFront() {
        var definition = context.getBeanDefinition(RetryingBean.class);
        RetryPolicy policy = RetryPlan.of(definition.getRequiredMethod("plain", int.class, RuntimeException.class)).policy();
        assertEquals(Duration.ofMillis(10), policy.delay());
        // The second delay is 10 × 2 = 20 ms, capped by maxDelay to 15 ms.
        assertEquals(Duration.ofMillis(15), policy.delayBefore(2));
        // The plans for predicated, named and circuit carry no policy.
        assertNull(RetryPlan.of(definition.getRequiredMethod("predicated", RuntimeException.class)).policy());
        assertNull(RetryPlan.of(definition.getRequiredMethod("named", int.class)).policy());
        assertNull(RetryPlan.of(definition.getRequiredMethod("circuit", int.class)).policy());
    }
}
