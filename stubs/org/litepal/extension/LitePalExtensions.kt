/*
 * Stand-in for LitePal's Kotlin extensions (LitePal is not served by any registry here).
 */
package org.litepal.extension

import org.litepal.LitePal

inline fun <reified T> LitePal.findAll(): List<T> = findAll(T::class.java)

inline fun <reified T> LitePal.delete(id: Long): Int = delete(T::class.java, id)
