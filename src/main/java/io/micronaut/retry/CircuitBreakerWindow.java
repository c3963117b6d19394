/*
 * How many of the last calls a circuit counts, and how many failures among them open it.
 */
package io.micronaut.retry;

public record CircuitBreakerWindow(int size, int failureThreshold) {

    public CircuitBreakerWindow {
        if (failureThreshold < 1 || failureThreshold > size) {
            throw new IllegalArgumentException("failureThreshold must be between 1 and the window size " + size
                + ", was " + failureThreshold);
        }
    }
}
