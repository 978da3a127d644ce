/*
 * Adapts a title, two icon resource ids and a fragment to FlycoTabLayout's CustomTabEntity, whose
 * getters return the stored values unchanged.
 */
package com.obbenia.catdog.entity

import androidx.fragment.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(private val title: String,private val selectedIcon:Int,private val unSelectedIcon: Int,val fragment:Fragment):CustomTabEntity {
    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabTitle(): String {
        return title
    }
}
