/*
 * Carries an intent together with the task source that signals when handling it has finished.
 */
package app.background

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

class IntentTaskHolder(val intent: Intent, val taskSource: TaskCompletionSource<Void?>)
