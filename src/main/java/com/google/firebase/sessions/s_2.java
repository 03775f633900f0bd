/*
 * Dagger factory for UuidGenerator with no inputs; the value is obtained from
 * MainModule.Companion.p via zb.c_2.d.
 */
package com.google.firebase.sessions;

import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class s_2 implements Factory<UuidGenerator> {
  @Override
  public UuidGenerator get() {
    return c();
  }

  public static s_2 a() {
    return a_2.a();
  }

  public static UuidGenerator c() {
    return zb.c_2.d(FirebaseSessionsComponent.MainModule.Companion.p());
  }

  /**
   * The JVM creates the single s_2 when a_2 is first initialized, on the first call to a, and
   * class initialization runs only once even across threads.
   */
  public static final class a_2 {
    public static final s_2 a = new s_2();

    public static s_2 a() {
      return a;
    }
  }
}
