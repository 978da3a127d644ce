/*
 * Immutable settings row; detailTitle defaults to empty and shouldDetail to false.
 */
package com.obbenia.catdog.bean

data class SettingsBean(val title:String,val id:String,val iconResId:Int,val detailTitle:String="",val shouldDetail:Boolean=false) {
}
