package holders

/** A value handed to a reply callback. */
interface ResettableHolder
