/*
 * The module in use: a named retry policy lets a flaky call succeed, then a circuit breaker opens
 * over a call that keeps failing. Every setting can be changed with a -D system property.
 */
package example;

import io.micronaut.context.ApplicationContext;
import io.micronaut.retry.CircuitBreakerRegistry;

/**
 * Fills in defaults for the example's settings and then runs the two services once each. The
 * output shows a retry that succeeds and a circuit breaker that opens.
 */
public final class ExampleApplication {

    public static void main(String[] args) {
        // putIfAbsent keeps any value already given on the command line, so these lines only
        // supply defaults. They must run before ApplicationContext.run, which reads system
        // properties when it starts.
        System.getProperties().putIfAbsent("example.failures", "2");
        System.getProperties().putIfAbsent("example.calls", "5");
        // Attempts counts every call, so with 2 failures and 3 attempts flaky fails at calls 1 and
        // 2 and returns at call 3.
        System.getProperties().putIfAbsent("micronaut.retry.policies.example.attempts", "3");
        System.getProperties().putIfAbsent("micronaut.retry.policies.example.delay", "100ms");
        // Each call to broken runs once. After the second failure in a window of 3, the circuit
        // opens and the remaining calls are refused with CircuitOpenException.
        System.getProperties().putIfAbsent("micronaut.retry.circuit-breakers.example.attempts", "1");
        System.getProperties().putIfAbsent("micronaut.retry.circuit-breakers.example.window-size", "3");
        System.getProperties().putIfAbsent("micronaut.retry.circuit-breakers.example.failure-threshold", "2");
        try (ApplicationContext context = ApplicationContext.run()) {
            ExampleService service = context.getBean(ExampleService.class);
            try {
                System.out.println("retry: " + service.flaky(Integer.getInteger("example.failures")));
            } catch (RuntimeException e) {
                // flakyCalls tells how many times the body ran when example.failures is set at or
                // above the attempts.
                System.out.println("retry: failed after " + service.flakyCalls() + " calls: " + e.getMessage());
            }
            for (int call = 1; call <= Integer.getInteger("example.calls"); call++) {
                try {
                    service.broken();
                } catch (RuntimeException e) {
                    System.out.println("circuit call " + call + ": " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
            // The circuit named example is configured above, so findSnapshot finds it and
            // orElseThrow does not throw.
            System.out.println("circuit: " + context.getBean(CircuitBreakerRegistry.class).findSnapshot("example").orElseThrow());
        }
    }
}
