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

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * <p>A bean definition for {@link io.micronaut.retry.DefaultRetryRegistry}.</p>
 *
 * <p>This is an internal class produced by the Micronaut compiler and not intended to be used directly.</p>
 *
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $DefaultRetryRegistry$Definition extends AbstractInitializableBeanDefinitionAndReference<DefaultRetryRegistry> {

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
    protected $DefaultRetryRegistry$Definition(
            Class<DefaultRetryRegistry> beanClass,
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
    public $DefaultRetryRegistry$Definition() {
        this(
            DefaultRetryRegistry.class,
            $CONSTRUCTOR
        );
    }

    /**
     * @return the bean definition
     */
    @Override
    public BeanDefinition<DefaultRetryRegistry> load() {
        return new $DefaultRetryRegistry$Definition();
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
    public DefaultRetryRegistry instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        final AbstractInitializableBeanDefinition.MethodReference constructorDef = (AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR;
        return new DefaultRetryRegistry(
            (List<NamedRetryPolicyConfiguration>) super.getBeansOfTypeForConstructorArgumentObject(resolutionContext, context, 0, constructorDef.arguments[0].getTypeParameters()[0], null),
            (RetryOperationsFactory) super.getBeanForConstructorArgument(resolutionContext, context, 1, null)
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
        return beanType.getType().isAssignableFrom(DefaultRetryRegistry.class);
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
                DefaultRetryRegistry.class,
                "<init>",
                new Argument[]{Argument.of(List.class, "configurations", null, new Argument[]{
                        Argument.of(NamedRetryPolicyConfiguration.class, "E")
                    }),
                    Argument.of(RetryOperationsFactory.class, "retryOperationsFactory")},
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
                DefaultRetryRegistry.class,
                RetryRegistry.class
            );
        } catch (Throwable e) {
            $EXPOSED_TYPES = Set.of();
        }
    }

    /**
     * @return The bean replaces definition
     */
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
