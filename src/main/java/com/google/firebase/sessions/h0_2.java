/*
 * Dagger factory that builds a g0_2 from an n0_2 supplied by a provider; get pulls a fresh n0_2
 * from field a and hands it to the static c, which constructs the result.
 */
package com.google.firebase.sessions;

import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class h0_2 implements Factory<g0_2> {
  public final Provider<n0_2> a;

  public h0_2(Provider<n0_2> sessionGeneratorProvider) {
    this.a = sessionGeneratorProvider;
  }

  @Override
  public g0_2 get() {
    return c(a.get());
  }

  public static h0_2 a(
      Provider<n0_2> sessionGeneratorProvider) {
    return new h0_2(sessionGeneratorProvider);
  }

  /**
   * Static form for a caller that already holds the n0_2; get delegates here, so both paths build
   * g0_2 the same way.
   */
  public static g0_2 c(n0_2 sessionGenerator) {
    return new g0_2(sessionGenerator);
  }
}
