package com.instacart.library.truetime;

import android.content.Context;

public class d_2 {
  /**
   * One shared instance, created at class load, serves every call to a(Context).
   */
  private static final a_2 a = new a_2();

  public static void a(Context context) {
    a.a(context);
  }
}
