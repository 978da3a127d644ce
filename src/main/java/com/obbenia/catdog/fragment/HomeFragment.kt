/*
 * A home screen with two hold-to-use areas and a counter of remaining uses. Holding the person
 * area shows a hint, and releasing it plays a random cat sound from the app's assets. Holding the
 * cat area shows a "translating" hint; on release it spends one stored use and shows a random
 * phrase, or offers a rewarded-video dialog when no uses are left. Both areas need RECORD_AUDIO
 * before a long press counts. The long-press and touch-up handlers talk through the shared
 * isLongClick flag, and the use count lives in CommonConfig under "FUNCTION_EMPLOY_KEY".
 */
package com.obbenia.catdog.fragment

import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.flyco.animation.BounceEnter.BounceTopEnter
import com.flyco.animation.SlideExit.SlideBottomExit
import com.flyco.dialog.widget.NormalDialog
import com.obbenia.catdog.R
import com.obbenia.catdog.activity.SettingsActivity
import com.obbenia.common.CommonConfig
import java.util.Random
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick
import org.jetbrains.anko.sdk27.coroutines.onTouch
import org.jetbrains.anko.support.v4.startActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class HomeFragment : Fragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Shared by both speak areas: a long press sets it and the matching ACTION_UP clears it, so a
     * short tap's release does nothing.
     */
    private var isLongClick = false
    // The latest cat voice's pool: released by the next one and when the fragment is destroyed.
    private var soundPool: SoundPool? = null

    /**
     * A phrase is picked with Random().nextInt(size), so entries can be added or removed without
     * touching any other code.
     */
    private val CAT_SPEEK_LIST = arrayListOf(
        "快点给我吃的!!!🥺",
        "不准揍我🤣",
        "你在说啥???我不明白",
        "我的天呐!!!",
        "知道了",
        "我饿了",
        "我想出门",
        "哦",
        "呜呜",
        "行了",
        "我要离开了",
        "哦哦",
        "聊聊吗?☺️",
        "主人, 我好想你",
        "要抱抱🤗",
        "不要碰窝...",
        "主人你在干嘛",
        "我想吃鱼呀",
        "我要吃好吃的啊",
        "好开心啊!",
        "不开心了,哼",
        "有小伙伴吗?",
        "要去玩",
        "我要小母猫",
        "不给我生气了",
        "咕噜咕噜，我饿了，有吃的吗？",
        "这阳光真暖，我要找个地方晒太阳。",
        "有没有人要和我玩捉迷藏？",
        "有没有什么新鲜的鱼可以尝尝？",
        "我最喜欢的活动就是睡觉，你呢？",
        "快把窗户打开，我要看看外面的鸟儿们！",
        "唔，我好困，不知道要在哪里打盹好呢？",
        "晚上要不要陪我一起看星星？",
        "我知道你在偷偷吃零食，快拿出来分享一点！",
        "哎呀，我又抓到了自己的尾巴，好尴尬。",
        "不要为我买太多玩具，我最喜欢玩线团！",
        "有时候，我就是喜欢坐在你电脑键盘上，怎么了？",
        "你的脚丫看起来很好咬，能让我试试吗？",
        "喵呜，我在思考人生的意义，大概就是吃吃睡睡吧。",
        "不要走开，我想听你给我讲故事呢！",
        "呼噜呼噜，今天是个适合打个长盹的日子。",
        "我的食盆里怎么没有肉肉？是不是你偷吃了？",
        "有没有什么东西可以让我变得更可爱呢？喵~",
        "喵呜，我今天的任务就是占领你的床！",
        "你知道吗？我其实是家里的宠物皇帝。",
        "看见窗外的风景，我突然想变成一只自由的鸟。",
        "你的头发好长好软，我要在上面做一个小床！",
        "别碰我的肚子，这可是我的私密部位！",
        "你说我是不是看起来像个小狮子？",
        "看着我闭上眼睛，你能找到我藏在哪里吗？",
        "咕噜咕噜，肚子饿了，你还不快点准备我的餐食？",
        "有时候我在想，如果我变成了人类，是不是就可以吃到更多好吃的东西了？",
        "喵呜，今天是个适合发呆的好日子。",
        "不要停下来，继续给我挠挠下巴！",
        "我发誓，我要抓住每一只进入我领地的虫子！",
        "你能不能不要那么吵，我在思考人生的意义。",
        "别看我现在懒洋洋的，一会儿我就能变身猎豹！",
        "嗨，你知道吗？我在想象自己是个王子，拥有整个家的领地！",
        "我的肚子是不是看起来更大了？我可不想减肥。",
        "你的手指看起来很好咬，我能试试吗？",
        "窗外的世界真是精彩，我好想出去探险啊。",
        "嗯，你说什么？我只想继续睡觉，不想理你。",
        "喵呜，今天的我是个优雅的小王子。",
        "不要打搅我，我正在与自己的影子玩耍。",
        "不要停下来，继续给我挠挠下巴，这真是太舒服了！",
        "你知道吗？我觉得我可以当一个优秀的猫模特。",
        "嗯，我觉得我应该是家里最聪明的一只猫。",
        "有没有什么法术可以让我的食物自己飞到我的碗里？",
    )

    companion object {
        private const val TAG = "HomeFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a null root the inflater ignores the layout_ attributes on the layout's root
        // element, so the container's layout params do not apply.
        return inflater.inflate(R.layout.home_fragment_layout, null)
    }

    /**
     * All listeners are wired here because requireView() needs the view that onCreateView
     * returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //初始化设置
        requireView().findViewById<ImageButton>(R.id.settingsButton).onClick {
            startActivity<SettingsActivity>()
        }
        //猫的emo
        requireView().findViewById<LinearLayout>(R.id.personSpeakLayout)
            .onLongClick {
                // Only a granted RECORD_AUDIO arms the press; otherwise request code 1000 is sent,
                // and the result comes back through onRequestPermissionsResult.
                if (EasyPermissions.hasPermissions(
                        requireActivity(),
                        android.Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    requireView().findViewById<TextView>(R.id.personTitleTextView).visibility =
                        View.VISIBLE
                    isLongClick = true
                } else {
                    EasyPermissions.requestPermissions(
                        this@HomeFragment,
                        "麦克风权限已被您拒绝",
                        1000,
                        android.Manifest.permission.RECORD_AUDIO
                    )
                }
            }
        requireView().findViewById<LinearLayout>(R.id.personSpeakLayout)
            .onTouch { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    // The flag makes release act only after a real long press that passed the
                    // permission check.
                    if (isLongClick) {
                        requireView().findViewById<TextView>(R.id.personTitleTextView).visibility =
                            View.GONE
                        //播放猫的emo
                        soundPool?.release()
                        // The previous pool is released just above, so at most one pool exists;
                        // one max stream means a new sound replaces rather than overlaps.
                        val pool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
                        soundPool = pool
                        // SoundPool.load is asynchronous, so playback is started from the
                        // load-complete callback rather than right after load.
                        pool.setOnLoadCompleteListener { _, sampleId, _ ->
                            pool.play(
                                sampleId, 1f, 1f, 1, 0, 1f
                            )
                        }
                        // nextInt(160) gives 0 to 159, so the files cat_voice0.m4a through
                        // cat_voice159.m4a are expected; use closes the descriptor once load has
                        // been called.
                        requireActivity().assets.openFd("cat_voice/cat_voice${Random().nextInt(160)}.m4a").use {
                            pool.load(it, 1)
                        }
                        isLongClick = false
                    }
                }
            }
        //猫的词汇
        requireView().findViewById<LinearLayout>(R.id.catSpeakLayout)
            .onLongClick {
                if (EasyPermissions.hasPermissions(
                        requireActivity(),
                        android.Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    requireView().findViewById<TextView>(R.id.catTitleTextView).text =
                        "正在翻译为人语..."
                    requireView().findViewById<TextView>(R.id.catTitleTextView).visibility =
                        View.VISIBLE
                    isLongClick = true
                } else {
                    EasyPermissions.requestPermissions(
                        this@HomeFragment,
                        "麦克风权限已被您拒绝",
                        1000,
                        android.Manifest.permission.RECORD_AUDIO
                    )
                }
            }
        requireView().findViewById<LinearLayout>(R.id.catSpeakLayout)
            .onTouch { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (isLongClick) {
                        //判断使用机会
                        val employCount: Int = CommonConfig.instance["FUNCTION_EMPLOY_KEY", CommonConfig.instance.rewardVideoAdCount]
                        // At zero the hint is hidden and the ad dialog is shown, and no phrase is
                        // displayed.
                        if(employCount == 0){
                            requireView().findViewById<TextView>(R.id.catTitleTextView).visibility =
                                View.GONE
                            //没有使用机会了 观看广告
                            showRewardedAdDialog()
                        }else{
                            //有使用机会 播放文字
                            CommonConfig.instance.put("FUNCTION_EMPLOY_KEY", employCount-1)
                            // The count is stored before the phrase is shown, e.g. 3 becomes 2,
                            // and checkFunctionCount then shows "剩余: 2次".
                            requireView().findViewById<TextView>(R.id.catTitleTextView).text = CAT_SPEEK_LIST[Random().nextInt(CAT_SPEEK_LIST.size)]
                            checkFunctionCount()
                        }
                        // Cleared in both branches so the next release needs a new long press.
                        isLongClick = false
                    }
                }
            }
        requireView().findViewById<ImageButton>(R.id.watchVideoButton)
            .onClick {
                showRewardedAdDialog()
            }
        //检查剩余次数
        checkFunctionCount()
    }

    /**
     * Hands the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this@HomeFragment
        )
    }

    /**
     * A plain denial is only logged. When "don't ask again" was chosen, a dialog with request code
     * 10001 sends the user to the app's settings.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "被拒")
        // 判断是否选中了不在提示并且拒绝权限。
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 弹窗引导用户打开权限。
            AppSettingsDialog.Builder(this)
                .setTitle(
                    "麦克风权限已经被您拒绝"
                ).setRationale("如果不打开该权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(10001)
                .build()
                .show()
        }
    }

    /**
     * Releasing here frees the last pool, which no later press will replace.
     */
    override fun onDestroy() {
        soundPool?.release()
        super.onDestroy()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "允许")
    }

    /**
     * Reads the same key with the same default as the consume and reward paths, so the label
     * matches the stored count.
     */
    fun checkFunctionCount(){
        val count = "剩余: ${CommonConfig.instance["FUNCTION_EMPLOY_KEY", CommonConfig.instance.rewardVideoAdCount]}次"
        requireView().findViewById<TextView>(R.id.remainCountTextView).text = count
    }

    /**
     * The dialog's first button only dismisses it. The second dismisses it and starts the rewarded
     * ad, whose callback adds the granted count to the stored uses.
     */
    private fun showRewardedAdDialog(){
        val dialog = NormalDialog(activity)
        dialog.content("观看激励视频可以获得${CommonConfig.instance.rewardVideoAdCount}次使用机会")
            .title("激励视频")
            .showAnim(BounceTopEnter())
            .btnTextColor(resources.getColor(R.color.airBlue),resources.getColor(R.color.airBlue))
            .dismissAnim(SlideBottomExit())
            .show()
        dialog.setOnBtnClickL(
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
                CommonConfig.instance.showRewardedAd(requireActivity()){
                    _: String, count: Int ->
                    val employCount: Int = CommonConfig.instance["FUNCTION_EMPLOY_KEY", CommonConfig.instance.rewardVideoAdCount]
                    // The current value is read inside the callback, so uses spent before the
                    // reward arrives are kept, e.g. 0 plus 5 stores 5, and the label refreshes to
                    // match.
                    CommonConfig.instance.put("FUNCTION_EMPLOY_KEY", employCount + count)
                    checkFunctionCount()
                }
            })
    }

}
