/*
 * Holds a permission name string as a constant in a nested class.
 */
package cn.brirovia.fingerface;

/**
 * 自动生成
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="cn.brirovia.fingerface.permission.C2D_MESSAGE";
  }
}
