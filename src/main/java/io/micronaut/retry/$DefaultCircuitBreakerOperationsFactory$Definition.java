package io.micronaut.retry;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.ReplacesDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.qualifiers.Qualifiers;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * <p>A bean definition for {@link io.micronaut.retry.DefaultCircuitBreakerOperationsFactory}.</p>
 *
 * <p>This is an internal class produced by the Micronaut compiler and not intended to be used directly.</p>
 *
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $DefaultCircuitBreakerOperationsFactory$Definition extends AbstractInitializableBeanDefinitionAndReference<DefaultCircuitBreakerOperationsFactory> {

    /**
     * The declared annotation metadata of the bean.
     */
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    static {
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
            Map.of("io.micronaut.core.annotation.Internal", Map.of(), "jakarta.inject.Singleton", Map.of()),
            Map.of("jakarta.inject.Scope", Map.of()),
            Map.of("jakarta.inject.Scope", Map.of()),
            Map.of("io.micronaut.core.annotation.Internal", Map.of(), "jakarta.inject.Singleton", Map.of()),
            Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
            false,
            false
        );
    }

    /**
     * Creates the bean definition.
     *
     * @param beanClass The bean class
     * @param constructor The bean constructor reference
     */
    protected $DefaultCircuitBreakerOperationsFactory$Definition(
            Class<DefaultCircuitBreakerOperationsFactory> beanClass,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {

        super(
            beanClass,
            constructor,
            $ANNOTATION_METADATA,
            null,
            null,
            null,
            null,
            null,
            $INFO,
            new Condition[]{},
            new Condition[]{},
            $FAILURE
        );
    }

    /**
     * Default constructor.
     */
    public $DefaultCircuitBreakerOperationsFactory$Definition() {
        this(
            DefaultCircuitBreakerOperationsFactory.class,
            $CONSTRUCTOR
        );
    }

    /**
     * @return the bean definition
     */
    @Override
    public BeanDefinition<DefaultCircuitBreakerOperationsFactory> load() {
        return new $DefaultCircuitBreakerOperationsFactory$Definition();
    }

    /**
     * @param context
     * @return is enabled
     */
    public boolean isEnabled(BeanContext context) {
        return true;
    }

    /**
     * @param context
     * @param resolutionContext
     * @return is enabled
     */
    public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
        return true;
    }

    /**
     * @param resolutionContext The resolution context
     * @param context The context
     * @return The new bean instance
     */
    @Override
    public DefaultCircuitBreakerOperationsFactory instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        return new DefaultCircuitBreakerOperationsFactory(
            (ExecutorService) super.getBeanForConstructorArgument(resolutionContext, context, 0, Qualifiers.byName("scheduled"))
        );
    }

    /**
     * @return The bean types
     */
    @Override
    public Set getExposedTypes() {
        return $EXPOSED_TYPES;
    }

    /**
     * @param beanType
     * @return as bean
     */
    @Override
    public boolean isCandidateBean(Argument beanType) {
        return beanType.getType().isAssignableFrom(DefaultCircuitBreakerOperationsFactory.class);
    }

    private static final Throwable $FAILURE;

    /** Bean constructor. */
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

    /** Pre-calculated information. */
    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO;

    /** Exposed types. */
    private static Set<Class> $EXPOSED_TYPES;

    static {
        AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
        Throwable failure = null;
        try {
            constructor = new AbstractInitializableBeanDefinition.MethodReference(
                DefaultCircuitBreakerOperationsFactory.class,
                "<init>",
                new Argument[]{Argument.of(ExecutorService.class, "executorService", new DefaultAnnotationMetadata(Map.of("jakarta.inject.Named", Map.of("value", "scheduled")), Map.of("jakarta.inject.Qualifier", Map.of()), Map.of("jakarta.inject.Qualifier", Map.of()),Map.of("jakarta.inject.Named", Map.of("value", "scheduled")), Map.of("jakarta.inject.Qualifier", List.of("jakarta.inject.Named")), false, false), null)},
                null
                );
        } catch (Throwable e) {
            failure = e;
        }
        $CONSTRUCTOR = constructor;
        $FAILURE = failure;
        $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
            Optional.of("jakarta.inject.Singleton"),
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false
        );
        try {
            $EXPOSED_TYPES = Set.of(
                DefaultCircuitBreakerOperationsFactory.class,
                CircuitBreakerOperationsFactory.class
            );
        } catch (Throwable e) {
            $EXPOSED_TYPES = Set.of();
        }
    }

    /**
     * @return The bean replaces definition
     */
    @Override
    public ReplacesDefinition getReplacesDefinition() {
        return null;
    }

    /**
     * @return is parallel
     */
    public boolean isParallel() {
        return false;
    }
}
