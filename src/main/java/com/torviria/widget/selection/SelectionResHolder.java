/*
 * Declares an empty abstract type that has no fields or methods.
 */
package com.torviria.widget.selection;

public abstract class SelectionResHolder {
}
