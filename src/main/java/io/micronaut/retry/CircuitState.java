/*
 * The states of a circuit: CLOSED lets calls through, OPEN refuses them, HALF_OPEN lets one trial
 * call through at a time.
 */
package io.micronaut.retry;

public enum CircuitState {
    CLOSED,
    OPEN,
    HALF_OPEN
}
