/*
 * Pairs a numeric id with an integer kind, usable wherever a ResettableHolder is expected.
 */
package callbacks

import holders.ResettableHolder

class IdWrapper(val id: Long, val kind: Int) : ResettableHolder
