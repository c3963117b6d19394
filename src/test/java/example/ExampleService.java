/*
 * The example's bean: one method fails a given number of times before it succeeds, the other
 * always fails.
 */
package example;

import io.micronaut.retry.annotation.CircuitBreaker;
import io.micronaut.retry.annotation.Retryable;
import jakarta.inject.Singleton;

@Singleton
public class ExampleService {

    private int flakyCalls;

    private int brokenCalls;

    @Retryable(name = "example")
    public String flaky(int failures) {
        if (++flakyCalls <= failures) {
            throw new IllegalStateException("flaky failure " + flakyCalls);
        }
        return "succeeded at call " + flakyCalls;
    }

    public int flakyCalls() {
        return flakyCalls;
    }

    @CircuitBreaker(name = "example")
    public String broken() {
        throw new IllegalStateException("broken call " + ++brokenCalls);
    }
}
