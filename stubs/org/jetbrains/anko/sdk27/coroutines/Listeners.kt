/*
 * Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines listener helpers (Anko is not served by
 * any registry here): onClick, onLongClick and onTouch run the handler on the main thread. As in
 * Anko, onLongClick and onTouch return false, so a long press is followed by the touch events.
 */
package org.jetbrains.anko.sdk27.coroutines

import android.view.MotionEvent
import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}

fun View.onLongClick(handler: (v: View?) -> Unit) {
    setOnLongClickListener { v ->
        handler(v)
        false
    }
}

fun View.onTouch(handler: (v: View, event: MotionEvent) -> Unit) {
    setOnTouchListener { v, event ->
        handler(v, event)
        false
    }
}
