/*
 * Declares an empty class with no fields or methods.
 */
package com.melvotix.bbaodandroid.lib;

public class BBAODConstant {
}
