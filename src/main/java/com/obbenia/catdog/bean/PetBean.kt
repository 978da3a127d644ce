/*
 * Mutable pet record extending LitePalSupport for LitePal persistence; id defaults to null.
 */
package com.obbenia.catdog.bean

import org.litepal.crud.LitePalSupport

data class PetBean(var id:Int?=null,var name:String,var birthDayString:String,var sex:Boolean,var petType:Boolean,var breed:String):LitePalSupport()
