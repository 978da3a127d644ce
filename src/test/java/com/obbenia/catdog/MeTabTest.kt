/*
 * Robolectric tests of the pet list on tab 3, whose rows come from the LitePal PetBean table. They
 * cover the age text, the add form's checks and save, the edit form's prefill and update, and
 * delete behind a confirm dialog. openMeTab saves the given pets before starting the app, so the
 * list loads them on first show. After a form finishes, backToMain pauses and resumes the main
 * screen and runs the looper, so the list reflects database changes.
 */
package com.obbenia.catdog

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbenia.catdog.activity.AddPetActivity
import com.obbenia.catdog.activity.MainActivity
import com.obbenia.catdog.bean.PetBean
import com.obbenia.catdog.fragment.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller, so it is the activity of whichever controller openMeTab made
     * last.
     */
    private val main get() = controller.get()
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private fun openMeTab(vararg pets: PetBean) {
        pets.forEach { it.save() }
        controller = startApp()
        main.tapTab(3)
    }

    /**
     * Exactly one MeFragment must be attached, or single throws.
     */
    private fun list() = main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        .requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /** The row's head image and texts. */
    private fun row(position: Int): List<Any> {
        // Scrolling first makes the RecyclerView bind a holder for rows off screen; without it,
        // findViewHolderForAdapterPosition can return null.
        list().scrollToPosition(position)
        idle()
        val row = list().findViewHolderForAdapterPosition(position)!!.itemView
        return listOf(shadowOf(row.findViewById<ImageView>(R.id.headImageView).drawable).createdFromResId) +
            listOf(R.id.nameTextView, R.id.petTypeTextView, R.id.sexTextView, R.id.agTextView).map { row.findViewById<TextView>(it).text.toString() }
    }

    /**
     * The day count times 86,400,000 ms, formatted as yyyy-MM-dd in local time; 10 gives the date
     * ten days back.
     */
    private fun daysAgo(days: Int) = format.format(Date(System.currentTimeMillis() - days * 86_400_000L))

    /** Back on the main screen after the form closed. */
    private fun backToMain() {
        controller.pause().resume()
        idle()
    }

    private fun AddPetActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun AddPetActivity.pickBirthday(year: Int, month: Int, day: Int) {
        click(R.id.birthDayTextView)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 2 is passed as 1.
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun listShowsEachPetWithItsAge() {
        openMeTab(PetBean(name = "Mimi", birthDayString = daysAgo(10), sex = true, petType = true, breed = "Ragdoll"),
            PetBean(name = "Wang", birthDayString = daysAgo(100), sex = false, petType = false, breed = "Husky"),
            PetBean(name = "Tom", birthDayString = daysAgo(400), sex = true, petType = true, breed = "Tabby"),
            PetBean(name = "Lucy", birthDayString = daysAgo(730), sex = false, petType = false, breed = "Corgi"))
        // Ages read 10 days as days, 100 days as 3 months, 400 days as 1 year 1 month and 730 days
        // as 2 years; a true petType gets the cat head, and a true sex shows GG.
        assertEquals(listOf(R.drawable.me_cat_head, "Mimi", "Ragdoll", "GG", "10天"), row(0))
        assertEquals(listOf(R.drawable.me_dog_head, "Wang", "Husky", "MM", "3个月"), row(1))
        assertEquals("1年1个月", row(2)[4])
        assertEquals("2年", row(3)[4])
    }

    @Test
    fun addFormChecksItsFieldsThenSavesIntoTheList() {
        openMeTab()
        main.click(R.id.addPetButton)
        val dropped = follow(main, AddPetActivity::class.java).get()
        dropped.click(R.id.backButton)
        // Back finishes the form without saving.
        assertTrue(dropped.isFinishing)

        main.click(R.id.addPetButton)
        val form = follow(main, AddPetActivity::class.java).get()
        val today = format.format(Date())
        // A new form starts with today's date as the birthday.
        assertEquals(today, form.findViewById<TextView>(R.id.birthDayTextView).text)
        form.click(R.id.saveButton)
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        form.type(R.id.nameEditText, "Mimi")
        form.click(R.id.saveButton)
        assertEquals("请输入品种", ShadowToast.getTextOfLatestToast())
        // The name is checked before the breed, and neither failed save writes a row.
        assertTrue(LitePal.findAll<PetBean>().isEmpty())

        // Sex and type untouched: the form starts on GG and cat.
        form.type(R.id.breedEditText, "Ragdoll")
        form.click(R.id.saveButton)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)
        val saved = LitePal.findAll<PetBean>().single()
        // Arguments run id, name, birthday, sex, type, breed; the untouched sex and type are
        // stored as true.
        assertEquals(PetBean(saved.id, "Mimi", today, true, true, "Ragdoll"), saved)
        backToMain()
        // A birthday of today shows as 0 days.
        assertEquals(listOf(R.drawable.me_cat_head, "Mimi", "Ragdoll", "GG", "0天"), row(0))
    }

    @Test
    fun editFormStartsFromThePetAndUpdatesIt() {
        openMeTab(PetBean(name = "Mimi", birthDayString = "2020-05-06", sex = true, petType = true, breed = "Ragdoll"))
        val id = LitePal.findAll<PetBean>().single().id
        list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val form = follow(main, AddPetActivity::class.java).get()
        assertEquals("编辑宠物", form.findViewById<TextView>(R.id.navTitleTextView).text)
        assertEquals(listOf("Mimi", "Ragdoll", "2020-05-06"),
            listOf(R.id.nameEditText, R.id.breedEditText, R.id.birthDayTextView).map { form.findViewById<TextView>(it).text.toString() })
        // A tag of 1000 marks the selected option and 0 the other, here GG and cat.
        assertEquals(listOf(1000, 0, 1000, 0), listOf(R.id.ggTextView, R.id.mmTextView, R.id.petCatTypeTextView, R.id.petDogTypeTextView)
            .map { form.findViewById<View>(it).tag.toString().toInt() })

        form.click(R.id.mmTextView)
        form.click(R.id.petDogTypeTextView)
        // Switching to dog changes the head image at once.
        assertEquals(R.drawable.me_dog_head, shadowOf(form.findViewById<ImageView>(R.id.headImageView).drawable).createdFromResId)
        form.pickBirthday(2021, 2, 3)
        assertEquals("2021-02-03", form.findViewById<TextView>(R.id.birthDayTextView).text)
        form.type(R.id.nameEditText, "Momo")
        form.click(R.id.saveButton)
        // The update keeps the same id, and only one row exists.
        assertEquals(listOf(PetBean(id, "Momo", "2021-02-03", false, false, "Ragdoll")), LitePal.findAll<PetBean>())
        backToMain()
        assertEquals(listOf(R.drawable.me_dog_head, "Momo", "Ragdoll", "MM"), row(0).take(4))
    }

    @Test
    fun deleteAsksFirstThenRemovesThePet() {
        openMeTab(PetBean(name = "Mimi", birthDayString = "2020-05-06", sex = true, petType = true, breed = "Ragdoll"))
        // Looks the holder up on each call, since the list may rebind between clicks.
        val delete = { list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageButton>(R.id.deleteButton).performClick() }
        delete()
        val texts = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "确定删除所选内容?", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, texts.size)
        clickDialogButton("取消")
        // Cancel keeps the row.
        assertEquals(1, LitePal.findAll<PetBean>().size)
        delete()
        clickDialogButton("确定")
        assertTrue(LitePal.findAll<PetBean>().isEmpty())
        // Running the looper lets the list drop the deleted row.
        idle()
        assertEquals(0, list().adapter!!.itemCount)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }
}
