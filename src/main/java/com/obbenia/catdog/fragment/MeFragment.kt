/*
 * Lists the pets stored with LitePal and lets the user add one, open one for editing in
 * AddPetActivity, or delete one after a confirmation dialog. petBeans holds the rows read from the
 * database, and each change to it is passed to the adapter through updateList. The root view is
 * inflated once and kept, so the list is not reloaded when the fragment's view is recreated.
 * onResume reloads the rows only when the refresh flag in CommonConfig is set, then clears that
 * flag.
 */
package com.obbenia.catdog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.flyco.animation.BounceEnter.BounceTopEnter
import com.flyco.animation.SlideExit.SlideBottomExit
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.NormalDialog
import com.obbenia.catdog.R
import com.obbenia.catdog.activity.AddPetActivity
import com.obbenia.catdog.adapter.MeRecyclerViewAdapter
import com.obbenia.catdog.bean.PetBean
import com.obbenia.common.CommonConfig
import kotlinx.android.synthetic.main.me_fragment_layout.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.litepal.LitePal
import org.litepal.extension.delete
import org.litepal.extension.findAll

class MeFragment : Fragment() {
    private var mRootView: View? = null
    private val petBeans: ArrayList<PetBean> by lazy { arrayListOf<PetBean>() }
    private val recyclerViewAdapter: MeRecyclerViewAdapter by lazy {
        MeRecyclerViewAdapter(activity!!)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The first call inflates the layout and loads the data; later calls return the kept view
        // after detaching it from its old parent, because a view cannot be added to a second
        // parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.me_fragment_layout, null)
            initData()
        } else {
            (mRootView?.parent as? ViewGroup)?.removeView(mRootView)
        }
        return mRootView
    }

    /**
     * Empties petBeans and fills it with every PetBean row; an empty table leaves the list empty.
     */
    private fun initData() {
        petBeans.clear()
        LitePal.findAll<PetBean>().apply {
            petBeans.addAll(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.recyclerView.adapter = recyclerViewAdapter
        view!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerViewAdapter.updateList(petBeans)
        // The click index picks the row in petBeans, and its id is passed so AddPetActivity opens
        // that pet for editing.
        recyclerViewAdapter.onItemClickListener = { i: Int ->
            val item = petBeans[i]
            startActivity<AddPetActivity>(
                "petId" to item.id,
                "isEdit" to true
            )
        }
        recyclerViewAdapter.onItemDeleteButtonClickListener = { i: Int ->
            val dialog = NormalDialog(activity)
            dialog.content("确定删除所选内容?")
                .title("温馨提示")
                .showAnim(BounceTopEnter())
                .btnTextColor(resources.getColor(R.color.airBlue), resources.getColor(R.color.airBlue))
                .dismissAnim(SlideBottomExit())
                .show()
            dialog.setOnBtnClickL(
                OnBtnClickL {
                    dialog.dismiss()
                },
                OnBtnClickL {
                    // The second button confirms: the row is deleted by its id, then removed from
                    // the list, and the adapter is given the updated list.
                    dialog.dismiss()
                    val item = petBeans[i]
                    LitePal.delete<PetBean>(item.id!!.toLong())
                    petBeans.remove(item)
                    recyclerViewAdapter.updateList(petBeans)
                    activity?.apply {
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }

        view!!.addPetButton.onClick {
            startActivity<AddPetActivity>()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag defaults to false and is reset after the reload, so the database is read again
        // only after it has been set once more.
        if (CommonConfig.instance.get(AddPetActivity.SHOULD_REFRESH_KEY, false)) {
            initData()
            recyclerViewAdapter.updateList(petBeans)
            CommonConfig.instance.put(AddPetActivity.SHOULD_REFRESH_KEY, false)
        }
    }
}
