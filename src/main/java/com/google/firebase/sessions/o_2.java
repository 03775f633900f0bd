/*
 * Dagger factory for b_2 that derives it from the FirebaseApp through MainModule.Companion.e and
 * passes the result through zb.c_2.d before returning it.
 */
package com.google.firebase.sessions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class o_2 implements Factory<b_2> {
  public final Provider<FirebaseApp> a;

  public o_2(Provider<FirebaseApp> firebaseAppProvider) {
    a = firebaseAppProvider;
  }

  @Override
  public b_2 get() {
    // Here a(...) resolves to the static method and a.get() to the field, because Java keeps
    // method and field names apart.
    return a(a.get());
  }

  public static o_2 b(Provider<FirebaseApp> firebaseAppProvider) {
    return new o_2(firebaseAppProvider);
  }

  public static b_2 a(FirebaseApp firebaseApp) {
    return zb.c_2.d(FirebaseSessionsComponent.MainModule.Companion.e(firebaseApp));
  }
}
