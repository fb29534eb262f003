// Stand-in: Play services' task source, served only as an AAR.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    var isComplete = false

    /**
     * Drops the result; the Play services source keeps it as the task's result.
     */
    fun setResult(result: T?) {
        isComplete = true
    }
}
