/*
 * Feeds ViewPager pages from a list of tab entries, and the page count equals the list size.
 */
package com.obbenia.catdog.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.obbenia.catdog.entity.TabEntity

class HomeFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val tabEntities by lazy { arrayListOf<CustomTabEntity>() }


    fun updateList(list: List<CustomTabEntity>) {
        tabEntities.clear()
        tabEntities.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        // Each entry must be a TabEntity, because any other CustomTabEntity makes this cast throw
        // ClassCastException.
        return (tabEntities.get(position) as TabEntity).fragment
    }

    override fun getCount(): Int {
        return tabEntities.size
    }
}
