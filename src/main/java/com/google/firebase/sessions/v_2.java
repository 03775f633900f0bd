/*
 * Dagger factory for j_2 built from the FirebaseApp, an i_2, a CoroutineContext and a q0_2. get
 * resolves the four providers in field order and passes them to c, which calls the j_2 constructor
 * in the same order. The q0_2 input can be supplied by r0_2, which wraps a
 * SharedSessionRepository.
 */
package com.google.firebase.sessions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;
import com.google.firebase.sessions.settings.i_2;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

@DaggerGenerated
@QualifierMetadata("com.google.firebase.annotations.concurrent.Background")
@ScopeMetadata("javax.inject.Singleton")
public final class v_2 implements Factory<j_2> {
  public final Provider<FirebaseApp> a;

  public final Provider<i_2> b;

  public final Provider<CoroutineContext> c;

  public final Provider<q0_2> d;

  public v_2(
      Provider<FirebaseApp> firebaseAppProvider,
      Provider<i_2> settingsProvider,
      Provider<CoroutineContext> backgroundContextProvider,
      Provider<q0_2> repositoryProvider) {
    this.a = firebaseAppProvider;
    this.b = settingsProvider;
    this.c = backgroundContextProvider;
    this.d = repositoryProvider;
  }

  @Override
  public j_2 get() {
    // No value is cached here; each call resolves all four providers again and returns a new j_2,
    // so repeated calls never share one.
    return c(
        a.get(),
        b.get(),
        c.get(),
        d.get());
  }

  public static v_2 a(
      Provider<FirebaseApp> firebaseAppProvider,
      Provider<i_2> settingsProvider,
      Provider<CoroutineContext> backgroundContextProvider,
      Provider<q0_2> repositoryProvider) {
    return new v_2(
        firebaseAppProvider, settingsProvider, backgroundContextProvider, repositoryProvider);
  }

  public static j_2 c(
      FirebaseApp firebaseApp,
      i_2 settings,
      CoroutineContext backgroundContext,
      q0_2 repository) {
    return new j_2(
        firebaseApp, settings, backgroundContext, repository);
  }
}
