/*
 * Declares no fields or methods, so it adds no behavior of its own.
 */
package com.reactlibrary;

public class MediaPlayerCompat {
}
