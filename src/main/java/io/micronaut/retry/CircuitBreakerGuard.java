/*
 * Gives a named circuit's state and issues permits that record each call's outcome and are
 * released.
 */
package io.micronaut.retry;

public interface CircuitBreakerGuard {

    String getName();

    CircuitState getState();

    Permit acquire();

    interface Permit {

        void onSuccess();

        void onFailure(Throwable cause);

        void release();
    }
}
