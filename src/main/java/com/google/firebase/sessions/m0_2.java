/*
 * Dagger factory for l0_2 that gathers five dependencies (the Firebase app, the installations API,
 * an i_2, an event logger and a coroutine context) and passes them by position to the l0_2
 * constructor. get resolves every provider and forwards the values to the static c, and the static
 * a builds the factory from the five providers.
 */
package com.google.firebase.sessions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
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
public final class m0_2 implements Factory<l0_2> {
  /**
   * Fields a through e keep the constructor's argument order, which must match the parameter order
   * of c and of the l0_2 constructor.
   */
  public final Provider<FirebaseApp> a;

  public final Provider<FirebaseInstallationsApi> b;

  public final Provider<i_2> c;

  public final Provider<EventGDTLoggerInterface> d;

  public final Provider<CoroutineContext> e;

  public m0_2(
      Provider<FirebaseApp> firebaseAppProvider,
      Provider<FirebaseInstallationsApi> installationsApiProvider,
      Provider<i_2> settingsProvider,
      Provider<EventGDTLoggerInterface> eventLoggerProvider,
      Provider<CoroutineContext> backgroundContextProvider) {
    this.a = firebaseAppProvider;
    this.b = installationsApiProvider;
    this.c = settingsProvider;
    this.d = eventLoggerProvider;
    this.e = backgroundContextProvider;
  }

  @Override
  public l0_2 get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order, a
    // first and e last, and a new l0_2 is built on every call.
    return c(
        a.get(),
        b.get(),
        c.get(),
        d.get(),
        e.get());
  }

  public static m0_2 a(
      Provider<FirebaseApp> firebaseAppProvider,
      Provider<FirebaseInstallationsApi> installationsApiProvider,
      Provider<i_2> settingsProvider,
      Provider<EventGDTLoggerInterface> eventLoggerProvider,
      Provider<CoroutineContext> backgroundContextProvider) {
    return new m0_2(
        firebaseAppProvider,
        installationsApiProvider,
        settingsProvider,
        eventLoggerProvider,
        backgroundContextProvider);
  }

  /**
   * Each argument goes straight into l0_2 with no checks in between.
   */
  public static l0_2 c(
      FirebaseApp firebaseApp,
      FirebaseInstallationsApi installationsApi,
      i_2 settings,
      EventGDTLoggerInterface eventLogger,
      CoroutineContext backgroundContext) {
    return new l0_2(
        firebaseApp, installationsApi, settings, eventLogger, backgroundContext);
  }
}
