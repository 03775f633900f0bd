/*
 * Dagger factory for a DataStore of f0_2, built from an Android Context, a CoroutineContext and a
 * g0_2 passed as the serializer argument. get resolves all three providers in field order and
 * passes them to c, which obtains the store from MainModule.Companion.l and passes it through
 * zb.c_2.d.
 */
package com.google.firebase.sessions;

import android.content.Context;

import androidx.datastore.core.DataStore;

import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

@DaggerGenerated
@QualifierMetadata("com.google.firebase.annotations.concurrent.Blocking")
@ScopeMetadata("javax.inject.Singleton")
public final class q_2 implements Factory<DataStore<f0_2>> {
  public final Provider<Context> a;

  public final Provider<CoroutineContext> b;

  /**
   * h0_2 produces g0_2, so it can serve as this provider.
   */
  public final Provider<g0_2> c;

  public q_2(
      Provider<Context> contextProvider,
      Provider<CoroutineContext> blockingContextProvider,
      Provider<g0_2> serializerProvider) {
    a = contextProvider;
    this.b = blockingContextProvider;
    this.c = serializerProvider;
  }

  @Override
  public DataStore<f0_2> get() {
    return c(
        a.get(), b.get(), c.get());
  }

  public static q_2 a(
      Provider<Context> contextProvider,
      Provider<CoroutineContext> blockingContextProvider,
      Provider<g0_2> serializerProvider) {
    return new q_2(contextProvider, blockingContextProvider, serializerProvider);
  }

  public static DataStore<f0_2> c(
      Context context,
      CoroutineContext blockingContext,
      g0_2 serializer) {
    // The factory holds no store of its own; every get call reaches MainModule.Companion.l again.
    return zb.c_2.d(
        FirebaseSessionsComponent.MainModule.Companion.l(context, blockingContext, serializer));
  }
}
