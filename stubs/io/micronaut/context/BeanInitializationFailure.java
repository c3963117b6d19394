/*
 * Stand-in for the framework class that the hand-written bean definitions call and that no served
 * version holds: detaches a failure met while a definition's static references were built, so the
 * definition can keep it and report it without holding the original throwable's causes.
 */
package io.micronaut.context;

public final class BeanInitializationFailure {

    private BeanInitializationFailure() {
    }

    public static Throwable detach(Throwable failure) {
        Throwable detached = new Throwable(failure.getClass().getName() + ": " + failure.getMessage());
        detached.setStackTrace(failure.getStackTrace());
        return detached;
    }
}
