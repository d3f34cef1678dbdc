/*
 * Declares an empty subclass of UnityPlayerNativeActivity in this app's package, inheriting all of
 * its behavior.
 */
package com.tallenor.knightfighter;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
