/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them by name.
 */
package com.ci123.shop.mamidian.merchant;

public final class Manifest {
  public Manifest() {}

  public static final class permission {
    public static final String C2D_MESSAGE = "com.ci123.shop.mamidian.merchant.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.ci123.shop.mamidian.merchant.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.ci123.shop.mamidian.merchant.permission.MIPUSH_RECEIVE";
  }
}
