/*
 * A stateless shared function object. invoke casts its argument to KotlinType and returns the
 * result of DescriptorRendererOptionsImpl.a for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptionsImpl;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public class OptionsTypeLambdaA implements Function1 {
   public static final OptionsTypeLambdaA INSTANCE = new OptionsTypeLambdaA();

   @Override
   public Object invoke(Object type) {
      return DescriptorRendererOptionsImpl.a((KotlinType)type);
   }
}
