/*
 * Builds the profile tab. Each row in R.layout.fragment_mine gets a click handler that opens a
 * screen, clears the disk cache, checks for an upgrade or logs out. The task and upgrade rows go
 * through permission prompts before they act. Logout disconnects the app's MQTT client, then
 * clears stored auth and replaces this activity with the login screen. The header shows the
 * avatar, name and post from AuthStore.userInfo through the infoRefresh lambda.
 */
package com.iot.inspection.page.main.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.CacheDiskUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseFragment
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.GlideApp
import com.iot.inspection.ext.Permission.checkAppPermission
import com.iot.inspection.page.camera.CameraListActivity
import com.iot.inspection.page.login.LoginActivity
import com.iot.inspection.page.message.MessageActivity
import com.iot.inspection.page.taskplan.TaskPlanActivity
import com.iot.inspection.page.usersetting.resetpwd.ResetPwdActivity
import com.iot.inspection.page.waterquality.tasklist.WaterQualityTaskListActivity
import com.iot.inspection.page.waterquality.versionupdate.WaterQualityVersionUpdateActivity
import com.iot.inspection.widget.ItemView
import com.tencent.bugly.beta.Beta
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class MineFragment : BaseFragment<MinePresenter>() {

    /**
     * Created with this fragment when the field is initialised, so getPresenter always returns the
     * same instance.
     */
    private val presenter: MinePresenter = MinePresenter(this)

    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.fragment_mine

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lookup uses requireView(), which holds here because onViewCreated runs after the
        // view has been created.
        requireView().findViewById<ItemView>(R.id.item_notification).setOnClickListener {
            startActivity(Intent(requireContext(), MessageActivity::class.java))
        }

        requireView().findViewById<ItemView>(R.id.item_my_task).setOnClickListener {

            // TaskPlanActivity is started only from the block given to checkAppPermission, not
            // directly from the click.
            checkAppPermission(requireContext()) {
                startActivity(Intent(requireContext(), TaskPlanActivity::class.java))
            }
        }

        requireView().findViewById<ItemView>(R.id.item_camera).setOnClickListener {
            CameraListActivity.start(requireContext())
        }

        requireView().findViewById<ItemView>(R.id.item_water_quality_task).setOnClickListener {
            startActivity(Intent(requireContext(), WaterQualityTaskListActivity::class.java))
        }

        requireView().findViewById<ItemView>(R.id.item_clean_cache).setOnClickListener {
            // The success toast follows clear() unconditionally, because no result from the clear
            // is checked.
            CacheDiskUtils.getInstance().clear()
            Toast.makeText(
                App.app.applicationContext, App.app.getString(R.string.clean_cache_success), Toast.LENGTH_SHORT
            ).show()
        }

        requireView().findViewById<ItemView>(R.id.item_reset_pwd).setOnClickListener {
            startActivity(Intent(requireContext(), ResetPwdActivity::class.java))
        }

        requireView().findViewById<ItemView>(R.id.item_water_quality_version_update).setOnClickListener {
            WaterQualityVersionUpdateActivity.start(requireContext())
        }

        requireView().findViewById<ItemView>(R.id.item_version_update).setOnClickListener {
            // Requests the STORAGE permission group at runtime. Beta.checkUpgrade runs only once
            // it is granted, and a denial shows a toast instead.
            AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted {
                    Beta.checkUpgrade()
                }
                .onDenied {
                    Toast.makeText(App.app.applicationContext, App.app.getString(R.string.permission_denied_toast), Toast.LENGTH_SHORT).show()
                }.start()
        }

        requireView().findViewById<ItemView>(R.id.item_logout).setOnClickListener {
            AuthStore.userInfo?.let {
                // Auth is cleared once the MQTT disconnect ends, whether it succeeds or fails, and
                // at once with a null client. With no stored user, tapping logout does nothing.
                val signOut = object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        //全部清空后跳转登录页
                        AuthStore.clearAuth()
                        LoginActivity.start(requireContext())
                        // Finishing the current activity keeps back navigation from returning to
                        // the logged-out screen.
                        requireActivity().finish()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) =
                        onSuccess(asyncActionToken)

                }
                // The staffID string goes to disconnect as its user context, and signOut is the
                // callback Paho invokes when the disconnect completes.
                App.app.mqttAndroidClient?.disconnect(it.staffID.toString(), signOut) ?: signOut.onSuccess(null)
            }
        }

        // Stored so the header can be redrawn from any user-info object. Avatar loads are cropped
        // to a circle and show R.mipmap.user as the placeholder.
        infoRefresh = {
            GlideApp.with(this).load(it.headImage ?: "").placeholder(R.mipmap.user).circleCrop()
                .into(requireView().findViewById<ImageView>(R.id.img_avatar))
            requireView().findViewById<TextView>(R.id.tv_name).text = it.realName ?: ""
            requireView().findViewById<TextView>(R.id.tv_post).text = it.staffName ?: ""
        }
        // Fills the header once at view creation. With no stored user, the header keeps its layout
        // defaults.
        AuthStore.userInfo?.run { infoRefresh(this) }
    }
}
