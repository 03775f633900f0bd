/*
 * Dagger factory for n0_2 built from a TimeProvider and a UuidGenerator; get takes one value from
 * each provider and passes them to c, which calls the n0_2 constructor.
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
public final class o0_2 implements Factory<n0_2> {
  public final Provider<TimeProvider> a;

  public final Provider<UuidGenerator> b;

  public o0_2(
      Provider<TimeProvider> timeProviderProvider, Provider<UuidGenerator> uuidGeneratorProvider) {
    this.a = timeProviderProvider;
    this.b = uuidGeneratorProvider;
  }

  @Override
  public n0_2 get() {
    // Time is resolved before the UUID source because arguments are evaluated left to right, and
    // each call yields a new n0_2.
    return c(a.get(), b.get());
  }

  public static o0_2 a(
      Provider<TimeProvider> timeProviderProvider, Provider<UuidGenerator> uuidGeneratorProvider) {
    return new o0_2(timeProviderProvider, uuidGeneratorProvider);
  }

  public static n0_2 c(
      TimeProvider timeProvider, UuidGenerator uuidGenerator) {
    return new n0_2(timeProvider, uuidGenerator);
  }
}
