/*
 * Dagger factory for q0_2 that takes one SharedSessionRepository from its provider and passes it
 * to the q0_2 constructor through c.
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
public final class r0_2 implements Factory<q0_2> {
  public final Provider<SharedSessionRepository> a;

  public r0_2(Provider<SharedSessionRepository> sharedRepositoryProvider) {
    this.a = sharedRepositoryProvider;
  }

  @Override
  public q0_2 get() {
    // Each get call asks the provider again and builds a new q0_2 around whatever repository it
    // returns.
    return c(a.get());
  }

  public static r0_2 a(
      Provider<SharedSessionRepository> sharedRepositoryProvider) {
    return new r0_2(sharedRepositoryProvider);
  }

  public static q0_2 c(SharedSessionRepository sharedRepository) {
    return new q0_2(sharedRepository);
  }
}
