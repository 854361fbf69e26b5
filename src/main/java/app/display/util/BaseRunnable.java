/*
 * Declares an empty, package-private abstract base for Runnable that adds no members of its own.
 */
package app.display.util;

abstract class BaseRunnable implements Runnable {
}
