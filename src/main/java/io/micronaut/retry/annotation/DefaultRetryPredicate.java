/*
 * Retries a failure unless its type is excluded, and, when includes are given, only if its type is
 * included.
 */
package io.micronaut.retry.annotation;

import java.util.List;
import java.util.function.Predicate;

public final class DefaultRetryPredicate implements Predicate<Throwable> {

    private final List<Class<? extends Throwable>> includes;

    private final List<Class<? extends Throwable>> excludes;

    public DefaultRetryPredicate(List<Class<? extends Throwable>> includes, List<Class<? extends Throwable>> excludes) {
        this.includes = List.copyOf(includes);
        this.excludes = List.copyOf(excludes);
    }

    @Override
    public boolean test(Throwable failure) {
        if (excludes.stream().anyMatch(type -> type.isInstance(failure))) {
            return false;
        }
        return includes.isEmpty() || includes.stream().anyMatch(type -> type.isInstance(failure));
    }
}
