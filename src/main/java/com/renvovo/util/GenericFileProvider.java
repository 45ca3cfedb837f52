/*
 * Subclasses FileProvider unchanged, so it can be declared under its own class name.
 */
package com.renvovo.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
