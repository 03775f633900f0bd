/*
 * Dagger factory for a DataStore of settings.g_2, built from an Android Context and a
 * CoroutineContext. get resolves both providers and hands them to c, which asks
 * MainModule.Companion.i for the store and passes it through zb.c_2.d. Unlike the
 * constructor-based factories in this package, the product here comes from the module method.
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
public final class p_2 implements Factory<DataStore<com.google.firebase.sessions.settings.g_2>> {
  public final Provider<Context> a;

  public final Provider<CoroutineContext> b;

  public p_2(
      Provider<Context> contextProvider, Provider<CoroutineContext> backgroundContextProvider) {
    a = contextProvider;
    this.b = backgroundContextProvider;
  }

  @Override
  public DataStore<com.google.firebase.sessions.settings.g_2> get() {
    // The Context is resolved before the coroutine context, and this class caches nothing, so each
    // call reaches MainModule.Companion.i again.
    return c(a.get(), b.get());
  }

  public static p_2 a(
      Provider<Context> contextProvider, Provider<CoroutineContext> backgroundContextProvider) {
    return new p_2(contextProvider, backgroundContextProvider);
  }

  public static DataStore<com.google.firebase.sessions.settings.g_2> c(
      Context context, CoroutineContext backgroundContext) {
    return zb.c_2.d(FirebaseSessionsComponent.MainModule.Companion.i(context, backgroundContext));
  }
}
