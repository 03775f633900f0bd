/*
 * A stateless shared function object. invoke casts its argument to KotlinType and returns the
 * result of DescriptorRendererImpl.z for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public class KotlinTypeRenderer implements Function1 {
   public static final KotlinTypeRenderer INSTANCE = new KotlinTypeRenderer();

   @Override
   public Object invoke(Object type) {
      return DescriptorRendererImpl.z((KotlinType)type);
   }
}
