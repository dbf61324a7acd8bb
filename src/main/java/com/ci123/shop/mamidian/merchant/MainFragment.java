/*
 * Declares an empty androidx Fragment subclass with no members of its own.
 */
package com.ci123.shop.mamidian.merchant;

import androidx.fragment.app.Fragment;

public class MainFragment extends Fragment {
}
