/*
 * Holds a String and, only when invoke runs, passes it to a static ReflectionObjectRenderer method
 * and returns that result.
 */
package app.reflect.thunks;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.ReflectionObjectRenderer;

public class RendererStringThunk implements Function0 {
    public final String text;

    public RendererStringThunk(String text) {
        this.text = text;
    }

    @Override
    public Object invoke() {
        return ReflectionObjectRenderer.f(text);
    }
}
