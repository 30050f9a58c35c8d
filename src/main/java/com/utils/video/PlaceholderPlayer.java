/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.utils.video;

public class PlaceholderPlayer {
}
