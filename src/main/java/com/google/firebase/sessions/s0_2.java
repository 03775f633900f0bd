/*
 * Dagger factory for SharedSessionRepositoryImpl, the widest constructor in this set, taking seven
 * dependencies: an i_2, an n0_2, a SessionFirelogPublisher, a TimeProvider, a DataStore of f0_2, a
 * ProcessDataManager and a CoroutineContext. get resolves every provider and forwards the values
 * to the static c, which calls the constructor in the same order, and the static a wraps the seven
 * providers into a factory. Several inputs can come from other factories here, such as o0_2 for
 * n0_2, q_2 for the DataStore and r_2 for TimeProvider.
 */
package com.google.firebase.sessions;

import androidx.datastore.core.DataStore;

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
public final class s0_2 implements Factory<SharedSessionRepositoryImpl> {
  public final Provider<i_2> a;

  public final Provider<n0_2> b;

  public final Provider<SessionFirelogPublisher> c;

  public final Provider<TimeProvider> d;

  public final Provider<DataStore<f0_2>> e;

  public final Provider<ProcessDataManager> f;

  public final Provider<CoroutineContext> g;

  public s0_2(
      Provider<i_2> settingsProvider,
      Provider<n0_2> sessionGeneratorProvider,
      Provider<SessionFirelogPublisher> firelogPublisherProvider,
      Provider<TimeProvider> timeProviderProvider,
      Provider<DataStore<f0_2>> dataStoreProvider,
      Provider<ProcessDataManager> processDataManagerProvider,
      Provider<CoroutineContext> backgroundContextProvider) {
    // Fields a through g mirror the constructor's parameter order; c and
    // SharedSessionRepositoryImpl expect the same order, so reordering any one list requires
    // changing all of them.
    this.a = settingsProvider;
    this.b = sessionGeneratorProvider;
    this.c = firelogPublisherProvider;
    this.d = timeProviderProvider;
    this.e = dataStoreProvider;
    this.f = processDataManagerProvider;
    this.g = backgroundContextProvider;
  }

  @Override
  public SharedSessionRepositoryImpl get() {
    // Arguments are evaluated left to right, so the settings provider is asked first and the
    // coroutine context last, and a new repository is built on each call.
    return c(
        a.get(),
        b.get(),
        c.get(),
        d.get(),
        e.get(),
        f.get(),
        g.get());
  }

  public static s0_2 a(
      Provider<i_2> settingsProvider,
      Provider<n0_2> sessionGeneratorProvider,
      Provider<SessionFirelogPublisher> firelogPublisherProvider,
      Provider<TimeProvider> timeProviderProvider,
      Provider<DataStore<f0_2>> dataStoreProvider,
      Provider<ProcessDataManager> processDataManagerProvider,
      Provider<CoroutineContext> backgroundContextProvider) {
    return new s0_2(
        settingsProvider,
        sessionGeneratorProvider,
        firelogPublisherProvider,
        timeProviderProvider,
        dataStoreProvider,
        processDataManagerProvider,
        backgroundContextProvider);
  }

  public static SharedSessionRepositoryImpl c(
      i_2 settings,
      n0_2 sessionGenerator,
      SessionFirelogPublisher firelogPublisher,
      TimeProvider timeProvider,
      DataStore<f0_2> dataStore,
      ProcessDataManager processDataManager,
      CoroutineContext backgroundContext) {
    return new SharedSessionRepositoryImpl(
        settings,
        sessionGenerator,
        firelogPublisher,
        timeProvider,
        dataStore,
        processDataManager,
        backgroundContext);
  }
}
