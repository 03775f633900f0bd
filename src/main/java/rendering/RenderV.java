/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.v for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderV implements Function1 {
   public static final RenderV INSTANCE = new RenderV();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.v((DescriptorRendererOptions)options);
   }
}
