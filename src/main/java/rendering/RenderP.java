/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.p for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderP implements Function1 {
   public static final RenderP INSTANCE = new RenderP();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.p((DescriptorRendererOptions)options);
   }
}
