/*
 * Around advice of Retryable and CircuitBreaker: calls the method again per its plan, through the
 * named policy, the named or per-method circuit, or the annotation's own policy.
 */
package io.micronaut.retry.intercept;

import io.micronaut.aop.MethodInterceptor;
import io.micronaut.aop.MethodInvocationContext;
import io.micronaut.core.annotation.Internal;
import io.micronaut.inject.ExecutableMethod;
import io.micronaut.retry.CircuitBreakerPolicy;
import io.micronaut.retry.CircuitBreakerRegistry;
import io.micronaut.retry.RetryOperations;
import io.micronaut.retry.RetryOperationsFactory;
import io.micronaut.retry.RetryPolicy;
import io.micronaut.retry.RetryRegistry;
import jakarta.inject.Singleton;
import org.jspecify.annotations.Nullable;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

@Internal
@Singleton
public final class DefaultRetryInterceptor implements MethodInterceptor<Object, Object> {

    /**
     * Plans are computed once per method and kept for the interceptor's lifetime.
     */
    private final Map<ExecutableMethod<?, ?>, RetryPlan> plans = new ConcurrentHashMap<>();

    private final RetryRegistry retryRegistry;

    private final CircuitBreakerRegistry circuitBreakerRegistry;

    private final RetryOperationsFactory retryOperationsFactory;

    public DefaultRetryInterceptor(
        RetryRegistry retryRegistry,
        CircuitBreakerRegistry circuitBreakerRegistry,
        RetryOperationsFactory retryOperationsFactory) {
        this.retryRegistry = retryRegistry;
        this.circuitBreakerRegistry = circuitBreakerRegistry;
        this.retryOperationsFactory = retryOperationsFactory;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @Nullable Object intercept(MethodInvocationContext<Object, Object> context) {
        RetryPlan plan = plans.computeIfAbsent(context.getExecutableMethod(), RetryPlan::of);
        // A method whose plan has no retry is called straight through.
        if (plan.retry() == null) {
            return context.proceed();
        }
        RetryOperations operations = operations(plan, context);
        // The declared return type decides: for a CompletionStage, a failed stage is retried, not
        // only a thrown exception.
        if (CompletionStage.class.isAssignableFrom(context.getReturnType().getType())) {
            // proceed(this) re-enters the chain after this interceptor, so each attempt runs the
            // later interceptors and the method again.
            return operations.executeAsync(() -> (CompletionStage<Object>) context.proceed(this));
        }
        return operations.execute(() -> context.proceed(this));
    }

    private RetryOperations operations(RetryPlan plan, MethodInvocationContext<Object, Object> context) {
        if (plan.isCircuitBreaker()) {
            // Unnamed circuits are per method, for example com.example.Client.fetch; methods that
            // share a name share one circuit.
            String name = plan.name().isEmpty() ? context.getDeclaringType().getName() + "." + context.getMethodName() : plan.name();
            Duration reset = plan.circuitBreaker().get("reset", Duration.class).orElse(Duration.ofSeconds(20));
            // Built on every call, but NamedCircuits only uses it when it creates the circuit and
            // the name has no configuration.
            RetryPolicy retry = new AnnotationRetryStateBuilder(context.getAnnotationMetadata()).retryPolicy();
            return circuitBreakerRegistry.circuitBreaker(name, new CircuitBreakerPolicy(retry, reset));
        }
        if (!plan.name().isEmpty()) {
            // The policy configured under this name.
            return retryRegistry.retry(plan.name());
        }
        RetryPolicy policy = plan.policy();
        // New operations on each invocation; the plan's own policy is used when it has one, else a
        // policy is built from the annotation each time.
        return retryOperationsFactory.create(
            policy != null ? policy : new AnnotationRetryStateBuilder(context.getAnnotationMetadata()).retryPolicy());
    }
}
