/*
 * A stateless shared function object. invoke casts its argument to String and returns the result
 * of RenderingUtilsKt.a for it.
 */
package rendering;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.RenderingUtilsKt;

public class RenderingStringLambda implements Function1 {
   public static final RenderingStringLambda INSTANCE = new RenderingStringLambda();

   @Override
   public Object invoke(Object text) {
      return RenderingUtilsKt.a((String)text);
   }
}
