/*
 * Holds a runnable that can be replaced, or cleared to null, after construction.
 */
package components

open class RunnableHolder(var runnable: Runnable?)
