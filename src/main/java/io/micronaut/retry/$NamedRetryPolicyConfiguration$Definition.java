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
import io.micronaut.inject.ParametrizedInstantiatableBeanDefinition;
import io.micronaut.inject.ReplacesDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@Generated(
   service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $NamedRetryPolicyConfiguration$Definition extends AbstractInitializableBeanDefinitionAndReference implements ParametrizedInstantiatableBeanDefinition {
   public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.retry.policies.*", "prefixCalculated", true), "io.micronaut.context.annotation.EachProperty", Map.of("value", "micronaut.retry.policies")), Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.retry.policies"), "jakarta.inject.Scope", Map.of(), "jakarta.inject.Singleton", Map.of()), Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.retry.policies"), "jakarta.inject.Scope", Map.of(), "jakarta.inject.Singleton", Map.of()),Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.retry.policies.*", "prefixCalculated", true), "io.micronaut.context.annotation.EachProperty", Map.of("value", "micronaut.retry.policies")), Map.of("io.micronaut.context.annotation.ConfigurationReader", List.of("io.micronaut.context.annotation.EachProperty"), "jakarta.inject.Scope", List.of("jakarta.inject.Singleton"), "jakarta.inject.Singleton", List.of("io.micronaut.context.annotation.EachProperty")), false, false);
   private static Throwable $FAILURE;
   private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO;
   private static Set $EXPOSED_TYPES;

   static {
      try {
         $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(NamedRetryPolicyConfiguration.class, "<init>", new Argument[]{Argument.of(String.class, "name", new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Parameter", Map.of()), Map.of("io.micronaut.core.bind.annotation.Bindable", Map.of(), "jakarta.inject.Qualifier", Map.of()), Map.of("io.micronaut.core.bind.annotation.Bindable", Map.of(), "jakarta.inject.Qualifier", Map.of()),Map.of("io.micronaut.context.annotation.Parameter", Map.of()), Map.of("io.micronaut.core.bind.annotation.Bindable", List.of("io.micronaut.context.annotation.Parameter"), "jakarta.inject.Qualifier", List.of("io.micronaut.context.annotation.Parameter")), false, false), (Argument[])null)}, null);
      } catch (Throwable t) {
         $FAILURE = t;
      }

      $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, true, true, false, true, false, false, false);

      try {
         $EXPOSED_TYPES = Set.of(NamedRetryPolicyConfiguration.class);
      } catch (Throwable e) {
         $EXPOSED_TYPES = Set.of();
      }

   }

   public BeanDefinition load() {
      return new $NamedRetryPolicyConfiguration$Definition();
   }

   public boolean isEnabled(BeanContext context) {
      return true;
   }

   public boolean isEnabled(BeanContext context, BeanResolutionContext beanResolutionContext) {
      return true;
   }

   public Object doInstantiate(BeanResolutionContext resolutionContext, BeanContext context, Map requiredArgumentValues) {
      NamedRetryPolicyConfiguration instance = new NamedRetryPolicyConfiguration((String)requiredArgumentValues.get("name"));
      if (resolutionContext.shouldInitializeBean(this, instance)) {
         this.inject(resolutionContext, context, instance);
         return instance;
      } else {
         return instance;
      }
   }

   public Object inject(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      NamedRetryPolicyConfiguration beanInstance = (NamedRetryPolicyConfiguration)bean;
      if (this.containsProperties(resolutionContext, context)) {
         if (this.containsPropertyValue(resolutionContext, context, "micronaut.retry.policies.*.attempts")) {
            beanInstance.setAttempts(((Number)this.getPropertyValueForSetter(resolutionContext, context, "setAttempts", Argument.of(Integer.TYPE, "attempts"), "micronaut.retry.policies.*.attempts", null)).intValue());
         }

         if (this.containsPropertyValue(resolutionContext, context, "micronaut.retry.policies.*.delay")) {
            beanInstance.setDelay((Duration)this.getPropertyValueForSetter(resolutionContext, context, "setDelay", Argument.of(Duration.class, "delay", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(),Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false), (Argument[])null), "micronaut.retry.policies.*.delay", null));
         }

         if (this.containsPropertyValue(resolutionContext, context, "micronaut.retry.policies.*.max-delay")) {
            beanInstance.setMaxDelay((Duration)this.getPropertyValueForSetter(resolutionContext, context, "setMaxDelay", Argument.of(Duration.class, "maxDelay", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nullable", Map.of()), Map.of(), Map.of(),Map.of("jakarta.annotation.Nullable", Map.of()), Map.of(), false, false), (Argument[])null), "micronaut.retry.policies.*.max-delay", null));
         }

         if (this.containsPropertyValue(resolutionContext, context, "micronaut.retry.policies.*.multiplier")) {
            beanInstance.setMultiplier(((Number)this.getPropertyValueForSetter(resolutionContext, context, "setMultiplier", Argument.of(Double.TYPE, "multiplier"), "micronaut.retry.policies.*.multiplier", null)).doubleValue());
         }

         if (this.containsPropertyValue(resolutionContext, context, "micronaut.retry.policies.*.jitter")) {
            beanInstance.setJitter(((Number)this.getPropertyValueForSetter(resolutionContext, context, "setJitter", Argument.of(Double.TYPE, "jitter"), "micronaut.retry.policies.*.jitter", null)).doubleValue());
         }

         if (this.containsPropertiesValue(resolutionContext, context, "micronaut.retry.policies.*.includes")) {
            beanInstance.setIncludes((List)this.getPropertyValueForSetter(resolutionContext, context, "setIncludes", Argument.of(List.class, "includes", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(),Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false), new Argument[]{Argument.of(String.class, "E")}), "micronaut.retry.policies.*.includes", null));
         }

         if (this.containsPropertiesValue(resolutionContext, context, "micronaut.retry.policies.*.excludes")) {
            beanInstance.setExcludes((List)this.getPropertyValueForSetter(resolutionContext, context, "setExcludes", Argument.of(List.class, "excludes", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(),Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false), new Argument[]{Argument.of(String.class, "E")}), "micronaut.retry.policies.*.excludes", null));
         }

         return beanInstance;
      } else {
         return beanInstance;
      }
   }

   public Set getExposedTypes() {
      return $EXPOSED_TYPES;
   }

   public boolean isCandidateBean(Argument beanType) {
      return beanType.getType().isAssignableFrom(NamedRetryPolicyConfiguration.class);
   }

   public ReplacesDefinition getReplacesDefinition() {
      return null;
   }

   protected $NamedRetryPolicyConfiguration$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(type, constructor, $ANNOTATION_METADATA, null, null, null, null, null, $INFO, new Condition[0], new Condition[0], $FAILURE);
   }

   public $NamedRetryPolicyConfiguration$Definition() {
      this(NamedRetryPolicyConfiguration.class, $CONSTRUCTOR);
   }

   public boolean isParallel() {
      return false;
   }
}
