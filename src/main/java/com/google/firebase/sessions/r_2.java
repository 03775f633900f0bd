/*
 * Dagger factory for TimeProvider with no inputs; the value is obtained from
 * MainModule.Companion.o via zb.c_2.d.
 */
package com.google.firebase.sessions;

import com.google.firebase.sessions.dagger.internal.DaggerGenerated;
import com.google.firebase.sessions.dagger.internal.Factory;
import com.google.firebase.sessions.dagger.internal.QualifierMetadata;
import com.google.firebase.sessions.dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class r_2 implements Factory<TimeProvider> {
  @Override
  public TimeProvider get() {
    return c();
  }

  public static r_2 a() {
    return a_2.a();
  }

  public static TimeProvider c() {
    return zb.c_2.d(FirebaseSessionsComponent.MainModule.Companion.o());
  }

  /**
   * The JVM creates the single r_2 when a_2 is first initialized, on the first call to a, and
   * class initialization runs only once even across threads.
   */
  public static final class a_2 {
    public static final r_2 a = new r_2();

    public static r_2 a() {
      return a;
    }
  }
}
