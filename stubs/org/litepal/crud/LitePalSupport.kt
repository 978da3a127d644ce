/*
 * Stand-in for LitePal's LitePalSupport (LitePal is not served by any registry here): the base of
 * the models that LitePal stores.
 */
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    /** Inserts the model, or updates its row when it has one; the row id lands in the model's id. */
    fun save(): Boolean = LitePal.save(this)
}
