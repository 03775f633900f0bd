/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.s for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderS implements Function1 {
   public static final RenderS INSTANCE = new RenderS();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.s((DescriptorRendererOptions)options);
   }
}
