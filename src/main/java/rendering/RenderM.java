/*
 * A stateless shared function object. invoke casts its argument to DescriptorRendererOptions and
 * returns the result of DescriptorRenderer.m for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;

public class RenderM implements Function1 {
   public static final RenderM INSTANCE = new RenderM();

   @Override
   public Object invoke(Object options) {
      return DescriptorRenderer.m((DescriptorRendererOptions)options);
   }
}
