/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.t for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderT implements Function1 {
   public static final RenderT INSTANCE = new RenderT();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.t((DescriptorRendererOptions)options);
   }
}
