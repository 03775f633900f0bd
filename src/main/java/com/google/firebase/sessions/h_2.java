/*
 * Dagger factory for g_2 whose sole dependency is itself a Firebase provider of TransportFactory;
 * get unwraps only the outer javax provider and passes the inner one to c unchanged.
 */
package com.google.firebase.sessions;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class h_2 implements Factory<g_2> {
  public final Provider<com.google.firebase.inject.Provider<TransportFactory>> a;

  public h_2(
      Provider<com.google.firebase.inject.Provider<TransportFactory>> transportProviderProvider) {
    this.a = transportProviderProvider;
  }

  @Override
  public g_2 get() {
    // Only the outer provider is resolved here; no TransportFactory is requested, so obtaining one
    // is left to whoever holds the inner provider.
    return c(a.get());
  }

  public static h_2 a(
      Provider<com.google.firebase.inject.Provider<TransportFactory>> transportProviderProvider) {
    return new h_2(transportProviderProvider);
  }

  public static g_2 c(
      com.google.firebase.inject.Provider<TransportFactory> transportProvider) {
    return new g_2(transportProvider);
  }
}
