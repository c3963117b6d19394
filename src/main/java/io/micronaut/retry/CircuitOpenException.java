/*
 * Thrown instead of calling through a circuit that refuses calls.
 */
package io.micronaut.retry;

public final class CircuitOpenException extends RuntimeException {

    public CircuitOpenException(String circuitName) {
        super("Circuit [" + circuitName + "] is open");
    }
}
