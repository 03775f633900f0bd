/*
 * A no-argument Kotlin function that holds a DescriptorRendererImpl and a KotlinBuiltIns set at
 * construction. Each invoke returns DescriptorRendererImpl.x applied to both, in that order.
 */
package rendering;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;

public class RendererSupplierX implements Function0 {
   public final DescriptorRendererImpl renderer;
   public final KotlinBuiltIns builtIns;

   public RendererSupplierX(DescriptorRendererImpl renderer, KotlinBuiltIns builtIns) {
      this.renderer = renderer;
      this.builtIns = builtIns;
   }

   @Override
   public Object invoke() {
      return DescriptorRendererImpl.x(this.renderer, this.builtIns);
   }
}
