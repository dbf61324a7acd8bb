/*
 * Subclasses the Meizu push receiver without changes, so it acts as its parent.
 */
package com.ci123.shop.mamidian.merchant;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
