/*
 * Wraps a FontLoader as the single target object handed to a task.
 */
package engine

class FontLoaderContext(val loader: FontLoader)
