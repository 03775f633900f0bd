/*
 * Wraps a DescriptorRendererImpl as a one-argument Kotlin function. invoke casts its argument to
 * KotlinType and returns DescriptorRendererImpl.C applied to the stored renderer and that type.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public class BoundTypeRenderer implements Function1 {
   public final DescriptorRendererImpl renderer;

   public BoundTypeRenderer(DescriptorRendererImpl renderer) {
      this.renderer = renderer;
   }

   @Override
   public Object invoke(Object type) {
      return DescriptorRendererImpl.C(this.renderer, (KotlinType)type);
   }
}
