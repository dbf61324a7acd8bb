/*
 * Stand-in for the prompt dialog library me.leefeng.promptlibrary (not served by any registry
 * here): what a tapped sheet button calls.
 */
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
