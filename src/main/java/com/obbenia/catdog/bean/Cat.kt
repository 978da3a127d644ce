/*
 * A value type holding two strings, title and name; data-class equality and hashing compare both
 * fields.
 */
package com.obbenia.catdog.bean

data class Cat(val title:String,val name:String){}
