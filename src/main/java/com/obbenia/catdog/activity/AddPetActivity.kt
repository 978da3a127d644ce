/*
 * Lets the user create a new PetBean record or edit an existing one, and stores it with LitePal.
 * onCreate reads the intent extras and shows today's date as the default birthday. In edit mode it
 * loads the record and replays the selection functions so the screen shows the stored values. Each
 * choice between two options lives in the view tags, which the four selection functions write and
 * the save handler reads back. Saving checks the two text fields, writes the record, sets a
 * refresh flag in CommonConfig and closes the screen.
 */
package com.obbenia.catdog.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.obbenia.catdog.R
import com.obbenia.catdog.bean.PetBean
import com.obbenia.common.CommonConfig
import com.obbenia.common.ad.activity.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.litepal.LitePal

class AddPetActivity : BaseActivity() {

    /**
     * Falls back to 0 when the extra is missing, and is only read when isEdit is true. It is lazy,
     * so the intent is first read after the activity exists.
     */
    private val petId: Int by lazy { intent.getIntExtra("petId",0) }
    /**
     * Falls back to false when the extra is missing, so saving then inserts a new row.
     */
    private val isEdit: Boolean by lazy { intent.getBooleanExtra("isEdit",false) }

    override fun getLayoutId(): Int = R.layout.activity_add_pet

    override fun bannerContainer(): LinearLayout = findViewById(R.id.bannerContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backButton = findViewById<ImageButton>(R.id.backButton)
        backButton.onClick {
            finish()
        }
        // Uses a four-digit year with two-digit month and day. The picker callback below uses the
        // same pattern, so the stored string always has one shape.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val dateString = simpleDateFormat.format(Date(System.currentTimeMillis()))
        val birthDayTextView = findViewById<TextView>(R.id.birthDayTextView)
        birthDayTextView.text = dateString

        // If find returns null, nothing is filled in. Saving still takes the edit branch, and its
        // null-safe calls then skip the save.
        if(isEdit){
            val petBean = LitePal.find<PetBean>(petId.toLong())
            petBean?.let {

                findViewById<TextView>(R.id.navTitleTextView).text = "编辑宠物"
                findViewById<EditText>(R.id.nameEditText).setText(it.name)
                if(it.sex){
                    // Calling the selection functions directly sets the tags of both options in
                    // each pair, so save reads the stored values even if the user taps nothing. A
                    // sex of true maps to gg and a petType of true maps to cat.
                    ggTextViewOnClick()
                }else{
                    mmTextViewOnClick()
                }
                if(it.petType){
                    petCatTypeTextViewOnClick()
                }else{
                    petDogTypeTextViewOnClick()
                }
                // This replaces the today default set above with the stored string.
                findViewById<TextView>(R.id.birthDayTextView).text = it.birthDayString
                findViewById<EditText>(R.id.breedEditText).setText(it.breed)
            }
        }

        // The click handlers are attached after the edit restore, which works because the restore
        // calls the functions directly.
        val ggTextView = findViewById<TextView>(R.id.ggTextView)
        ggTextView.onClick {
            ggTextViewOnClick()
        }

        val mmTextView = findViewById<TextView>(R.id.mmTextView)
        mmTextView.onClick {
            mmTextViewOnClick()
        }

        val petCatTypeTextView = findViewById<TextView>(R.id.petCatTypeTextView)
        petCatTypeTextView.onClick {
            petCatTypeTextViewOnClick()
        }

        val petDogTypeTextView = findViewById<TextView>(R.id.petDogTypeTextView)
        petDogTypeTextView.onClick {
            petDogTypeTextViewOnClick()
        }

        birthDayTextView.onClick {
            val timePickerView = TimePickerBuilder(this@AddPetActivity) { date, _ ->
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val birthDayString = sdf.format(date)
                findViewById<TextView>(R.id.birthDayTextView).text = birthDayString
            }.setSubmitColor(R.color.globalBlackColor)
                .setCancelColor(R.color.globalBlackColor)
                .setRangDate(null, Calendar.getInstance())
                .isDialog(true)
                .build()
            timePickerView.show()
        }

        val saveButton = findViewById<Button>(R.id.saveButton)
        saveButton.onClick {
            val nameEditText = findViewById<EditText>(R.id.nameEditText)
            val breedEditText = findViewById<EditText>(R.id.breedEditText)
            val nickname = nameEditText.text.toString()
            val breed = breedEditText.text.toString()
            // The name is checked before the breed, so only the first missing field's message
            // shows. isEmpty only rejects length zero, so input of only spaces passes.
            if (nickname.isEmpty()) {
                Toast.makeText(this@AddPetActivity, "请输入昵称", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            if (breed.isEmpty()) {
                Toast.makeText(this@AddPetActivity, "请输入品种", Toast.LENGTH_SHORT).show()
                return@onClick
            }

            // A tag of 1000 marks the selected option of a pair
            if(isEdit){
                val petBean = LitePal.find<PetBean>(petId.toLong())
                petBean?.name = nickname
                // The tag must hold an integer string, or toString().toInt() throws. The layout gives
                // each option its starting tag; the four selection functions below change it.
                petBean?.sex = findViewById<TextView>(R.id.ggTextView).tag.toString().toInt() == 1000
                petBean?.birthDayString = findViewById<TextView>(R.id.birthDayTextView).text.toString()
                petBean?.petType = findViewById<TextView>(R.id.petCatTypeTextView).tag.toString().toInt() == 1000
                petBean?.breed = breed
                petBean?.save()
            }else{
                // The new record takes the same values from the view tags as the edit branch,
                // including the birthday text, which at least holds today's date.
                val petBean = PetBean(
                    name = nickname,
                    birthDayString = findViewById<TextView>(R.id.birthDayTextView).text.toString(),
                    sex = findViewById<TextView>(R.id.ggTextView).tag.toString().toInt() == 1000,
                    petType = findViewById<TextView>(R.id.petCatTypeTextView).tag.toString().toInt() == 1000,
                    breed = breed)
                petBean.save()
            }
            // Set only after a save that passed the checks, as a flag for other screens that read
            // this key.
            CommonConfig.instance.put(SHOULD_REFRESH_KEY,true)
            Toast.makeText(this@AddPetActivity, "保存成功", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Each selection function first resets its partner to the plain background and tag 0, then
     * marks its own view red with tag 1000. Once any of them has run, only one view in the pair
     * holds 1000.
     */
    private fun ggTextViewOnClick(){
        findViewById<TextView>(R.id.mmTextView).background = resources.getDrawable(R.drawable.me_detail_radius)
        findViewById<TextView>(R.id.mmTextView).tag = 0
        findViewById<TextView>(R.id.ggTextView).background = resources.getDrawable(R.drawable.me_detail_radius_red_color)
        findViewById<TextView>(R.id.ggTextView).tag = 1000
    }

    private fun mmTextViewOnClick(){
        findViewById<TextView>(R.id.ggTextView).background = resources.getDrawable(R.drawable.me_detail_radius)
        findViewById<TextView>(R.id.ggTextView).tag = 0
        findViewById<TextView>(R.id.mmTextView).background = resources.getDrawable(R.drawable.me_detail_radius_red_color)
        findViewById<TextView>(R.id.mmTextView).tag = 1000
    }

    /**
     * The cat and dog functions also swap the head image, so the restore in edit mode updates the
     * picture as well.
     */
    private fun petCatTypeTextViewOnClick(){
        findViewById<TextView>(R.id.petDogTypeTextView).background = resources.getDrawable(R.drawable.me_detail_radius)
        findViewById<TextView>(R.id.petDogTypeTextView).tag = 0
        findViewById<TextView>(R.id.petCatTypeTextView).background = resources.getDrawable(R.drawable.me_detail_radius_red_color)
        findViewById<TextView>(R.id.petCatTypeTextView).tag = 1000
        findViewById<ImageView>(R.id.headImageView).setImageResource(R.drawable.me_cat_head)
    }

    private fun petDogTypeTextViewOnClick(){
        findViewById<TextView>(R.id.petCatTypeTextView).background = resources.getDrawable(R.drawable.me_detail_radius)
        findViewById<TextView>(R.id.petCatTypeTextView).tag = 0
        findViewById<TextView>(R.id.petDogTypeTextView).background = resources.getDrawable(R.drawable.me_detail_radius_red_color)
        findViewById<TextView>(R.id.petDogTypeTextView).tag = 1000
        findViewById<ImageView>(R.id.headImageView).setImageResource(R.drawable.me_dog_head)
    }

    companion object {
        /**
         * Key under which the refresh flag is stored in CommonConfig.
         */
        const val SHOULD_REFRESH_KEY = "SHOULD_REFRESH_KEY"
    }


}
