/*
 * Stand-in for Anko's org.jetbrains.anko.support.v4.startActivity (Anko is not served by any
 * registry here): starts activity T from a fragment, each pair becoming an intent extra.
 */
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(requireActivity(), T::class.java)
    params.forEach { (key, value) ->
        when (value) {
            is Int -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            null -> intent.putExtra(key, null as String?)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    startActivity(intent)
}
