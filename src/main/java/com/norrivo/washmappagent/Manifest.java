/*
 * Holds the C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.norrivo.washmappagent;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.a1985.washmappagent.permission.C2D_MESSAGE";
  }
}
