/*
 * Holds one constant: the fully qualified name of the app's C2D_MESSAGE permission.
 */
package pl.quanenex.kubus.gry2;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "pl.quanenex.kubus.gry2.permission.C2D_MESSAGE";
  }
}
