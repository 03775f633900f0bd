/*
 * Wraps a DescriptorRendererImpl as a one-argument Kotlin function. invoke casts its argument to
 * TypeProjection and returns DescriptorRendererImpl.A applied to the stored renderer and that
 * projection.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;

public class TypeProjectionRenderer implements Function1 {
   public final DescriptorRendererImpl renderer;

   public TypeProjectionRenderer(DescriptorRendererImpl renderer) {
      this.renderer = renderer;
   }

   @Override
   public Object invoke(Object projection) {
      return DescriptorRendererImpl.A(this.renderer, (TypeProjection)projection);
   }
}
