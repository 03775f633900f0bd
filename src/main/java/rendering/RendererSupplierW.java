/*
 * A no-argument Kotlin function bound to one DescriptorRendererImpl. Each invoke returns
 * DescriptorRendererImpl.w applied to that stored renderer.
 */
package rendering;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;

public class RendererSupplierW implements Function0 {
   public final DescriptorRendererImpl renderer;

   public RendererSupplierW(DescriptorRendererImpl renderer) {
      this.renderer = renderer;
   }

   @Override
   public Object invoke() {
      return DescriptorRendererImpl.w(this.renderer);
   }
}
