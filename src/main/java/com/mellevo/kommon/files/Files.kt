/*
 * Holds a shared testMode flag, false until set, stored through AtomicDelegate.
 */
package com.mellevo.kommon.files

import com.mellevo.kommon.atomic.AtomicDelegate

object Files {

    var testMode by AtomicDelegate(false)
}
