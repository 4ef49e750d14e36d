/*
 * Drives an on-screen air-conditioner remote. It holds one AirConditionerController frame, draws
 * its fields as icons and texts, and either returns the frame to the caller or pushes it to a
 * device through SmartService. onHide loads the frame from the passed DeviceRef and, for the
 * second airType, asks the service for the device's live state. Edits go through triggerSend,
 * which turns a burst of taps into one MSG_SEND; sendState then either only redraws (first type)
 * or sends the frame under element key "255". Service callbacks arrive through EventDispatcher2
 * and are posted to the handler, so view updates run in handleMessage, including the timer blink.
 */
package com.sn.shome.app.activity.study

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sn.shome.R
import com.sn.shome.app.base.BaseActivity
import com.sn.shome.app.util.IntentKey
import com.sn.shome.app.widgets.PromptDialog
import com.sn.shome.lib.call.SmartHomeManager
import com.sn.shome.lib.data.model.DeviceRef
import com.sn.shome.lib.service.SmartService
import com.sn.shome.lib.service.callback.SmartCallbacks
import com.sn.shome.lib.service.callback.EventDispatcher2
import com.sn.shome.lib.service.connection.CommandUtils
import app.aircontrol.AirConditionerController
import app.aircontrol.AirConditionerController.AirClearState
import app.aircontrol.AirConditionerController.EconomicState
import app.aircontrol.AirConditionerController.HeatState
import app.aircontrol.AirConditionerController.LightState
import app.aircontrol.AirConditionerController.Mode
import app.aircontrol.AirConditionerController.PowerState
import app.aircontrol.AirConditionerController.SleepState
import app.aircontrol.AirConditionerController.StrongState
import app.aircontrol.AirConditionerController.TimerState
import app.aircontrol.HexUtil
import app.remote.codes.RemoteCodes
import app.remote.commands.impl.RemoteCodesImpl
import com.sn.shome.app.elem.ElemType

class SimpleAirConditioner : BaseActivity(), SmartCallbacks.UIElemsListener {

    /**
     * Static accessors that take the activity as an argument, so code outside the instance can
     * reach its service and its debounced send.
     */
    companion object {
        /**
         * The two airType codes. Under the first code the frame stays local and is returned to the
         * caller on save. Under the second code it is synced with the device through the service.
         */
        private var typeFirst = 1
        private var typeSecond = 2
        @JvmStatic
        fun getService(conditioner: SimpleAirConditioner): SmartService? {
            // May return null when the activity has no service; sendState checks for null, but the
            // reset dialog's right button dereferences the result with !!.
            return conditioner.smartService
        }

        @JvmStatic
        fun triggerSend(conditioner: SimpleAirConditioner) {
            conditioner.scheduleSend()
        }
        @JvmStatic
        fun getTypeFirst() : Int {
            return typeFirst
        }
        @JvmStatic
        fun getTypeSecond() : Int {
            return typeSecond
        }
        /** The airType a linkage edit opens the remote with: the first type, whose frame is only returned. */
        @JvmField
        val linkageType = AirType.first
    }

    /**
     * Mirrors the companion codes; the airType field itself is a plain Int compared against
     * getTypeFirst().
     */
    enum class AirType(val code: Int) {
        first(typeFirst), second(typeSecond);
    }


    enum class TimeState private constructor(private val value: Int) {
        TimeOff(0), TimeEdit(1), TimeOn(2);
    }

    private var resetDialog: PromptDialog? = null
    private var deviceId: String? = null
    /**
     * Shared controller instance that holds the current frame. It stays null until onHide fetches
     * it, and refreshView dereferences its codes with !!, so no redraw may run before onHide.
     */
    private var airState: AirConditionerController? = null
    /**
     * Written only by refreshView, from the power label of the current frame.
     */
    private var powerOn = false
    /**
     * Created in onShow; the timer timeout uses it to encode timer-on or timer-off.
     */
    private var controller: RemoteCodes? = null
    private var areaId: String? = null
    private var type: String? = null
    private var title: String? = null
    /**
     * The saved device entry. Its cmd is the hex frame that onHide decodes, and its epid becomes
     * the group id. Whether it is present also decides which menu appears.
     */
    private var record: DeviceRef? = null
    /**
     * True while a MSG_SEND is pending. handleMessage clears it after sendState, so the next edit
     * can schedule again.
     */
    private var sendScheduled = false
    /**
     * Debounce window in ms. For example, taps at 0, 200 and 400 ms produce one send at 500 ms,
     * carrying the state after all three taps.
     */
    private var sendDelay: Long = 500

    /**
     * The back and left buttons only dismiss the dialog; only the right button resets.
     */
    private inner class ResetDialogListener : PromptDialog.PromptListener {
        override fun onPromPtAllowOnBackClick(dialog: Dialog?, obj: Any?) {
            dialog!!.dismiss()
        }

        override fun onPromPtRightBtnClick(dialog: Dialog?, obj: Any?) {
            dialog!!.dismiss()
            // Resetting drops the frame saved for this device and closes the page without
            // waiting for a reply.
            getService(this@SimpleAirConditioner)!!.enableEntry(getEndpointId())
            showMessageRes(R.string.air_code_time_reset)
            finish()
        }

        override fun onPromPtLeftBtnClick(dialog: Dialog?, obj: Any?) {
            dialog!!.dismiss()
        }

        override fun onPromPtCheckedChanged(dialog: Dialog, isChecked: Boolean) {
        }
    }

    /**
     * Builds the reset dialog but does not show it; showDialog shows it from the menu. If
     * construction throws, resetDialog may stay null, and showDialog's safe call then shows
     * nothing.
     */
    private fun showResetDialog() {
        try {
            resetDialog = PromptDialog(this, R.style.DefaultDialogStyle)
            resetDialog?.setTitle(R.string.air_reset)
            // The page title is formatted into the message text.
            resetDialog?.setMessage(String.format(getString(R.string.air_reset_desc), title))
            resetDialog?.setListener(ResetDialogListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handler 的消息号
     */
    private val MSG_STATE_REPORT = 1
    private val MSG_FAIL = 2
    private val MSG_SET_SUCCESS = 3
    private val MSG_SET_FAIL = 4
    private val MSG_SEND = 5
    private val MSG_TIME_TIMEOUT = 6
    private val MSG_TIME_TICK = 7
    private val MSG_NONE = 1

    /**
     * Assigned only when setTimeView handles TIME_OFF.
     */
    private var timeState: TimeState = TimeState.TimeOff

    fun getTimeRunning(): Boolean? {
        return timeRunning
    }

    /**
     * Three states. false means idle, so a TIME_ON report starts the blink. true means blinking.
     * null means the timeout has encoded the timer, and further TIME_ON reports start nothing
     * until a TIME_OFF report sets it back to false.
     */
    private var timeRunning: Boolean? = false
    /**
     * Defaults to the second type; isReady overwrites it from the intent, with the same default.
     */
    private var airType: Int = getTypeSecond()


    /**
     * Maps a direction code onto the drawable level. For example, code 7 gives level 2 and code 3
     * gives level 3, so only levels 0 to 4 occur. isAuto picks the auto image or the manual image.
     */
    private fun setFanDirection(code: Int, isAuto: Boolean) {
        var level = code % 5
        if (isAuto) {
            val imageView = findViewById<View>(R.id.arc_auto_direction) as ImageView
            imageView.drawable.level = level
        } else {
            val imageView = findViewById<View>(R.id.arc_manul_direction) as ImageView
            imageView.drawable.level = level
        }
    }


    /**
     * A null or unlisted state leaves the icon as it was; the other icon setters below follow the
     * same pattern.
     */
    private fun setAirClear(state: AirClearState?) {
        when (state) {
            AirClearState.AIRCLEAR_OFF -> findViewById<View>(R.id.arc_fresh).visibility = View.INVISIBLE
            AirClearState.AIRCLEAR_ON -> findViewById<View>(R.id.arc_fresh).visibility = View.VISIBLE
            else -> {}
        }
    }

    private fun setEconomicIcon(state: EconomicState?) {
        when (state) {
            EconomicState.ECONOMIC_OFF -> findViewById<View>(R.id.arc_economic).visibility = View.INVISIBLE
            EconomicState.ECONOMIC_ON -> findViewById<View>(R.id.arc_economic).visibility = View.VISIBLE
            else -> {}
        }
    }

    private fun setAssistHeatIcon(heat: HeatState?) {
        when (heat) {
            HeatState.HEAT_OFF -> findViewById<View>(R.id.arc_assist_heat).visibility = View.INVISIBLE
            HeatState.HEAT_ON -> findViewById<View>(R.id.arc_assist_heat).visibility = View.VISIBLE
            else -> {}
        }
    }

    private fun setLightIcon(state: LightState?) {
        when (state) {
            LightState.LIGHT_OFF -> findViewById<View>(R.id.arc_light).visibility = View.INVISIBLE
            LightState.LIGHT_ON -> findViewById<View>(R.id.arc_light).visibility = View.VISIBLE
            else -> {}
        }
    }

    /**
     * Hides all five mode icons first, so exactly one is visible after a non-null mode. A null
     * mode keeps the previous icon.
     */
    private fun setModeView(mode: Mode?) {
        if (mode == null) return
        findViewById<View>(R.id.air_mode_auto).visibility = View.INVISIBLE
        findViewById<View>(R.id.air_mode_cold).visibility = View.INVISIBLE
        findViewById<View>(R.id.air_mode_warm).visibility = View.INVISIBLE
        findViewById<View>(R.id.air_mode_wet).visibility = View.INVISIBLE
        findViewById<View>(R.id.air_mode_wind).visibility = View.INVISIBLE
        when (mode) {
            Mode.MODE_AUTO -> findViewById<View>(R.id.air_mode_auto).visibility = View.VISIBLE
            Mode.MODE_COOL -> findViewById<View>(R.id.air_mode_cold).visibility = View.VISIBLE
            Mode.MODE_DHMD -> findViewById<View>(R.id.air_mode_wet).visibility = View.VISIBLE
            Mode.MODE_FAN -> findViewById<View>(R.id.air_mode_wind).visibility = View.VISIBLE
            Mode.MODE_HEAT -> findViewById<View>(R.id.air_mode_warm).visibility = View.VISIBLE
        }
    }

    private fun setSleepIcon(state: SleepState?) {
        when (state) {
            SleepState.SLEEP_OFF -> findViewById<View>(R.id.arc_sleep).visibility = View.INVISIBLE
            SleepState.SLEEP_ON -> findViewById<View>(R.id.arc_sleep).visibility = View.VISIBLE
            else -> {}
        }
    }

    private fun setStrongIcon(state: StrongState?) {
        when (state) {
            StrongState.STRONG_OFF -> findViewById<View>(R.id.arc_strong).visibility = View.INVISIBLE
            StrongState.STRONG_ON -> findViewById<View>(R.id.arc_strong).visibility = View.VISIBLE
            else -> {}
        }
    }

    private fun setTimeView(state: TimerState?, powerState: PowerState?, onHour: Int, offHour: Int) {
        // A null timer state leaves all timer views untouched.
        if (state == null) return
        when (state) {
            TimerState.TIME_OFF -> {
                // Ends any blink. handleMessage stops re-posting ticks once timeRunning is no
                // longer true, and a pending timeout then does nothing.
                timeRunning = false
                timeState = TimeState.TimeOff
                findViewById<View>(R.id.air_time).isEnabled = true
                val textView = findViewById<View>(R.id.air_text_temp) as TextView
                textView.text = getString(R.string.temp)
                findViewById<View>(R.id.layout_arc_time_on).visibility = View.INVISIBLE
                findViewById<View>(R.id.layout_arc_time_off).visibility = View.GONE
            }
            TimerState.TIME_ON -> {
                // Starts the blink only from the idle state. A running blink (true) or a finished
                // one (null) is not restarted, so repeated reports do not stack timers.
                timeRunning?.let {
                    if (!it) {
                        // Clears pending timer messages before posting new ones, so at most one
                        // tick chain and one timeout exist.
                        handler.removeMessages(MSG_TIME_TIMEOUT)
                        handler.removeMessages(MSG_TIME_TICK)
                        timeRunning = true
                        findViewById<TextView>(R.id.air_text_temp).text = getString(R.string.air_code_time)
                        findViewById<ImageView>(R.id.air_time).isEnabled = false
                        showMessageRes(R.string.air_code_time_set_start)
                        // About ten 500 ms ticks happen before the 5 s timeout ends the blink.
                        handler.sendEmptyMessageDelayed(MSG_TIME_TIMEOUT, 5000)
                        handler.sendEmptyMessageDelayed(MSG_TIME_TICK, 500)
                    }
                }
                findViewById<View>(R.id.layout_arc_time_on).visibility = View.GONE
                findViewById<View>(R.id.layout_arc_time_off).visibility = View.GONE
                // With the power off, the timer-on layout shows, because the timer will switch the
                // unit on. Otherwise the timer-off layout shows.
                if (powerState == PowerState.POWER_OFF) {
                    findViewById<View>(R.id.layout_arc_time_on).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.layout_arc_time_off).visibility = View.VISIBLE
                }
                // Hour texts are rewritten on every TIME_ON refresh, even while blinking.
                findViewById<TextView>(R.id.arc_time_on).text = onHour.toString()
                findViewById<TextView>(R.id.arc_time_off).text = offHour.toString()
            }
        }
    }

    private fun refreshView(powerOff: Boolean) {
        // Power is judged by comparing the frame's power label with the rc_open string. That
        // choice sets both the background and powerOn.
        if (getString(R.string.rc_open) == airState?.power?.label) {
            val parentLayout = findViewById<View>(R.id.arc_parent) as LinearLayout
            parentLayout.background = ColorDrawable(resources.getColor(R.color.tv_back))
            powerOn = true
        } else {
            val parentLayout = findViewById<View>(R.id.arc_parent) as LinearLayout
            parentLayout.background = ColorDrawable(resources.getColor(R.color.gray))
            powerOn = false
        }
        setModeView(airState?.mode)
        (findViewById<View>(R.id.arc_ws_text) as TextView).text = airState?.fanLevel?.label
        val levelDrawable = (findViewById<View>(R.id.arc_ws) as ImageView).drawable
        // Each code dereference below uses !!, so the frame must carry fan, temperature, direction
        // and timer hour codes.
        levelDrawable.level = airState?.fanLevel?.code!!
        (findViewById<View>(R.id.arc_temp) as TextView).text =
            (airState?.temperature?.code!! + 16).toString()
        val autoFanDir = airState?.autoFanDir?.code!!
        setFanDirection(autoFanDir, true)
        val manualFanDir = airState?.manualFanDir?.code!!
        setFanDirection(manualFanDir, false)
        setEconomicIcon(airState?.economic)
        setSleepIcon(airState?.sleep)
        setLightIcon(airState?.light)
        setStrongIcon(airState?.strong)
        setAssistHeatIcon(airState?.heat)
        setAirClear(airState?.airClear)

        // The timer hours are passed as raw codes, with no offset added.
        setTimeView(
            airState?.timer,
            airState?.power,
            airState?.timerOnHour?.code!!,
            airState?.timerOffHour?.code!!
        )
    }

    // Sends the current state once after sendDelay; further requests meanwhile are ignored
    private fun scheduleSend() {
        if (!sendScheduled) {
            sendScheduled = true
            handler.sendEmptyMessageDelayed(MSG_SEND, sendDelay)
        }
    }

    private fun sendState() {
        // The first type has no device to talk to, so a send only redraws from the local frame.
        if (airType == getTypeFirst()) {
            refreshView(true)
        } else {
            if (smartService != null) {
                // Sends the frame as spaced hex under state key "255", the same key handleMessage
                // looks for in state reports. On success the reply comes back through
                // onUISetElemStateSuccess. With no service, nothing is sent and no reply arrives.
                val eltValue = CommandUtils.insertSpaces(HexUtil.bytesToHex(airState?.frame))
                val eltType = ElemType.AirConditioner.code
                smartService?.setElemState(
                    userName, userKey, null, eltType,
                    deviceId, "255", eltValue
                )
            }
        }
    }
    override fun handleMessage(msg: Message?) {
        if (msg == null) return
        if (msg.what == MSG_STATE_REPORT) {
            // The map is built by onUIElemsStateSuccess, already limited to keys that start with
            // deviceId.
            val values = msg.obj as Map<String, String>
            // Only the exact key for state "255" carries a frame; other keys of the same device
            // are ignored.
            val key = CommandUtils.joinKey(deviceId, "255")
            var frameStr : String? = null
            for (objKey in values.keys) {
                val sk = objKey
                if (sk == key) {
                    frameStr = values[objKey]
                    break
                }
            }

            // With no matching key, the frame stays unchanged and no redraw happens.
            if (frameStr != null) {
                // Spaces are stripped before hexToBytes, so both spaced and unspaced hex decode.
                airState?.updateFrame(HexUtil.hexToBytes(frameStr.replace(" ", "")))
                refreshView(false)
            }

        } else if (msg.what == MSG_SET_SUCCESS) {
            // Only the message code matters here; the map attached by onUISetElemStateSuccess is
            // not read.
            refreshView(true)
        } else if (msg.what == MSG_FAIL || msg.what == MSG_SET_FAIL) {
            val content = msg.obj as String
            showMessage(content)
        } else if (msg.what == MSG_SEND) {
            sendState()
            // Cleared only after the send, so edits made during sendState do not start a second
            // send.
            sendScheduled = false
        } else if (msg.what == MSG_TIME_TIMEOUT) {
            // Acts only while blinking; a timeout after TIME_OFF has already reset the flag does
            // nothing.
            timeRunning?.let {
                if (it) {
                    showMessageRes(R.string.air_code_time_set_success)
                    // Encodes timer-on when the unit is off and timer-off otherwise, matching the
                    // layout setTimeView chose.
                    if (airState?.power == PowerState.POWER_OFF) {
                        controller?.encodeTimerOn()
                    } else {
                        controller?.encodeTimerOff()
                    }
                    // Moves to the finished state, so later TIME_ON reports do not start another
                    // blink.
                    timeRunning = null
                    findViewById<TextView>(R.id.air_text_temp).text = getString(R.string.temp)
                    findViewById<ImageView>(R.id.air_time).isEnabled = true
                    // Stops the tick chain and leaves the matching layout visible instead of
                    // mid-blink.
                    handler.removeMessages(MSG_TIME_TICK)
                    if (airState?.power == PowerState.POWER_OFF) {
                        findViewById<LinearLayout>(R.id.layout_arc_time_on).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.layout_arc_time_off).visibility = View.VISIBLE
                    }
                }
            }
        } else if (msg.what == MSG_TIME_TICK) {
            // Toggles only between VISIBLE and INVISIBLE, so a layout set to GONE stays hidden.
            timeRunning?.let {
                if (it) {
                    if (airState?.power == PowerState.POWER_OFF) {
                        if (findViewById<LinearLayout>(R.id.layout_arc_time_on).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.layout_arc_time_on).visibility = View.INVISIBLE
                        } else if (findViewById<LinearLayout>(R.id.layout_arc_time_on).visibility == View.INVISIBLE) {
                            findViewById<LinearLayout>(R.id.layout_arc_time_on).visibility = View.VISIBLE
                        }
                    } else {
                        if (findViewById<LinearLayout>(R.id.layout_arc_time_off).visibility ==
                            View.VISIBLE
                        ) {
                            findViewById<LinearLayout>(R.id.layout_arc_time_off).visibility = View.INVISIBLE
                        } else if (findViewById<LinearLayout>(R.id.layout_arc_time_off).visibility ==
                            View.INVISIBLE
                        ) {
                            findViewById<LinearLayout>(R.id.layout_arc_time_off).visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Each tick posts the next one. The chain ends on the first tick after timeRunning
            // stops being true.
            timeRunning?.let {
                if (it) {
                    handler.sendEmptyMessageDelayed(MSG_TIME_TICK, 500)
                }
            }
        }
    }

    override fun isReady(): Boolean {
        // Reads every extra that is present; a missing extra leaves its field unchanged.
        if (intent.hasExtra(IntentKey.epid.keyName)) {
            deviceId = intent.getStringExtra(IntentKey.epid.keyName)
        }
        if (intent.hasExtra(IntentKey.title.keyName)) {
            title = intent.getStringExtra(IntentKey.title.keyName)
        }
        if (intent.hasExtra(IntentKey.record.keyName)) {
            record = intent.getSerializableExtra(IntentKey.record.keyName) as DeviceRef?
        }
        if (intent.hasExtra(IntentKey.areaId.keyName)) {
            areaId = intent.getStringExtra(IntentKey.areaId.keyName)
        }
        if (intent.hasExtra(IntentKey.type.keyName)) {
            type = intent.getStringExtra(IntentKey.type.keyName)
        }
        // A caller that passes no airType gets the device-syncing second type.
        airType = intent.getIntExtra(IntentKey.airType.keyName, getTypeSecond())
        return false
    }

    override fun getState(): Int {
        return R.layout.activity_simple_air_conditioner
    }



    /**
     * Creates the controller and registers for service callbacks, which onDestroy undoes. It then
     * enables and selects every control, binds each click listener with this activity, and
     * prepares the reset dialog.
     */
    override fun onShow() {
        // actionbar
        setActionBarColor(resources.getColor(R.color.tv_back))
        setActionBarElevation(0)
        controller = RemoteCodesImpl()
        EventDispatcher2.getInstance().registerListener(this)
        // Without a title extra, the page shows the generic choose-code title.
        setPageTitle(title ?: getString(R.string.air_code_choose))
        // 初始化控件
        findViewById<ImageView>(R.id.air_power).isEnabled = true
        findViewById<ImageView>(R.id.air_power).isSelected = true
        findViewById<ImageView>(R.id.air_mode).isEnabled = true
        findViewById<ImageView>(R.id.air_mode).isSelected = true
        findViewById<ImageView>(R.id.air_auto_fan).isEnabled = true
        findViewById<ImageView>(R.id.air_auto_fan).isSelected = true
        findViewById<ImageView>(R.id.air_fan).isEnabled = true
        findViewById<ImageView>(R.id.air_fan).isSelected = true
        findViewById<ImageView>(R.id.air_manual_fan).isEnabled = true
        findViewById<ImageView>(R.id.air_manual_fan).isSelected = true
        findViewById<ImageView>(R.id.btnAddView).isEnabled = true
        findViewById<ImageView>(R.id.btnAddView).isSelected = true
        findViewById<ImageView>(R.id.btnSubView).isEnabled = true
        findViewById<ImageView>(R.id.btnSubView).isSelected = true
        findViewById<ImageView>(R.id.air_time).isEnabled = true
        findViewById<ImageView>(R.id.air_time).isSelected = true
        findViewById<ImageView>(R.id.air_sleep).isEnabled = true
        findViewById<ImageView>(R.id.air_sleep).isSelected = true
        findViewById<ImageView>(R.id.air_strong).isEnabled = true
        findViewById<ImageView>(R.id.air_strong).isSelected = true
        findViewById<ImageView>(R.id.air_assist_heat).isEnabled = true
        findViewById<ImageView>(R.id.air_assist_heat).isSelected = true
        findViewById<ImageView>(R.id.air_fresh).isEnabled = true
        findViewById<ImageView>(R.id.air_fresh).isSelected = true
        findViewById<ImageView>(R.id.air_light).isEnabled = true
        findViewById<ImageView>(R.id.air_light).isSelected = true
        findViewById<ImageView>(R.id.air_economic).isEnabled = true
        findViewById<ImageView>(R.id.air_economic).isSelected = true
        findViewById<LinearLayout>(R.id.arcPwrLayout).setOnClickListener(PowerOnClickListener(this))
        findViewById<LinearLayout>(R.id.arcModeLayout).setOnClickListener(ModeClickListener(this))
        findViewById<LinearLayout>(R.id.arcWDLayout).setOnClickListener(TempDownClickListener(this))
        findViewById<LinearLayout>(R.id.arcWSLayout).setOnClickListener(FanClickListener(this))
        findViewById<LinearLayout>(R.id.arcSWLayout).setOnClickListener(BladeIndexClickListener(this))
        findViewById<ImageView>(R.id.btnSubView).setOnClickListener(TimedRefreshClickListener(this))
        findViewById<ImageView>(R.id.btnAddView).setOnClickListener(TimedRefreshSleepClickListener(this))
        findViewById<ImageView>(R.id.air_time).setOnClickListener(TimeClickListener(this))
        findViewById<ImageView>(R.id.air_sleep).setOnClickListener(SleepClickListener(this))
        findViewById<ImageView>(R.id.air_strong).setOnClickListener(StrongClickListener(this))
        findViewById<ImageView>(R.id.air_assist_heat).setOnClickListener(HeatClickListener(this))
        findViewById<ImageView>(R.id.air_fresh).setOnClickListener(AirClearClickListener(this))
        findViewById<ImageView>(R.id.air_light).setOnClickListener(LightClickListener(this))
        findViewById<ImageView>(R.id.air_economic).setOnClickListener(EconomicClickListener(this))
        showResetDialog()
    }


    override fun onHide() {
        // Takes the shared controller instance. Without a record, the page shows whatever frame
        // that instance already holds.
        airState = AirConditionerController.getInstance()
        if (record != null) {
            airState?.setGroupId(record?.epid)
            // record.cmd must be non-null hex. It is decoded as-is, which matches the unspaced hex
            // that the save action stores.
            airState?.updateFrame(HexUtil.hexToBytes(record?.cmd!!))
            // Only the second type asks the device for its live frame; the reply arrives in
            // onUIElemsStateSuccess.
            if (smartService != null && airType != getTypeFirst()) {
                smartService!!.requestElemsState(userName, userKey, areaId, type, deviceId)
            }
        }
        // Draws the frame immediately, before any device reply.
        refreshView(false)
    }

    fun getEndpointId(): String? {
        return deviceId
    }

    fun getAirState(): AirConditionerController? {
        return airState
    }

    fun getController(): RemoteCodes? {
        return controller
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A saved device of the second type gets the reset menu, but only when
        // SmartHomeManager.loaded is true; otherwise there are no items. Every other case gets the
        // save menu.
        if (record != null && airType != getTypeFirst()) {
            if (SmartHomeManager.loaded) {
                menuInflater.inflate(R.menu.menu_study_reset, menu)
            }
        } else {
            menuInflater.inflate(R.menu.menu_save_actionbar, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_save -> {
                // The first type returns the frame as spaced hex, plus a display title, with
                // RESULT_OK (-1).
                if (airType == getTypeFirst()) {
                    val data = Intent()
                    data.putExtra(
                        IntentKey.value.keyName,
                        CommandUtils.insertSpaces(HexUtil.bytesToHex(airState?.frame))
                    )
                    data.putExtra(IntentKey.title.keyName, resources.getString(R.string.cmd_maku_show))
                    setResult(-1, data)
                } else {
                    // The second type stores a DeviceRef with unspaced hex. groupId is
                    // dereferenced with !!, so it must have been set from a record in onHide.
                    smartService!!.setListener(deviceId, DeviceRef(deviceId, airState?.groupId!!, HexUtil.bytesToHex(airState?.frame)!!))
                    setResult(-1)
                }
                finish()
            }
            // Only opens the confirmation dialog; the reset itself happens in ResetDialogListener.
            R.id.menu_study_reset -> showDialog()
            else -> {
                // Any other item, the home button included, cancels with RESULT_CANCELED (0) and
                // closes the page.
                setResult(0)
                finish()
            }
        }
        // Reached after finish() as well, so the base class still sees every selection.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Exposes the timeout message code to code outside the class.
     */
    fun getTimeoutCode(): Int {
        return MSG_TIME_TIMEOUT
    }
    fun showDialog() {
        resetDialog?.show()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onShow, so callbacks stop reaching a destroyed activity.
        EventDispatcher2.getInstance().unregisterListener(this)
    }

    override fun onUIElemsStateFail(
        OpKey: String?,
        PeerId: String?,
        AppId: String?,
        ElemType: String?,
        errMsg: String?
    ) {
        // Forwarded whatever the device, with errMsg posted as the message object.
        val msg = handler.obtainMessage(MSG_FAIL)
        msg.obj = errMsg
        msg.sendToTarget()
    }

    override fun onUIElemsStateSuccess(
        tokenId: String?,
        PeerId: String?,
        AppId: String?,
        ElemType: String?,
        values: MutableMap<String, String>?,
        isRoot: Boolean
    ) {
        // Copies values as strings under their original keys. Only keys that start with deviceId
        // are kept, and none are kept when isRoot is true.
        val states: MutableMap<String, Any> = java.util.HashMap()
        // values is dereferenced with !!, so the dispatcher must pass a map.
        for (key in values!!.keys) {
            val sk = key as String
            if (CommandUtils.startsWithKey(sk, deviceId) && !isRoot) {
                states[sk] = values[key].toString()
            }
        }
        // Posts nothing when no key matched, so handleMessage never sees an empty report.
        if (states.size > 0) {
            val msg = handler.obtainMessage(MSG_STATE_REPORT)
            msg.obj = states
            msg.sendToTarget()
        }
    }

    override fun onUISetElemStateFail(
        OpKey: String?,
        PeerId: String?,
        AppId: String?,
        ElemType: String?,
        ElemId: String?,
        StateKey: String?,
        StateVal: String?,
        errMsg: String?
    ) {
        // The nullable equals also matches when deviceId and ElemId are both null.
        if (deviceId.equals(ElemId)) {
            val msg = handler.obtainMessage(MSG_SET_FAIL)
            msg.obj = errMsg
            msg.sendToTarget()
        }
    }

    override fun onUISetElemStateSuccess(
        tokenId: String?,
        PeerId: String?,
        AppId: String?,
        ElemType: String?,
        ElemId: String?,
        StateKey: String?,
        StateVal: String?
    ) {
        if (deviceId.equals(ElemId)) {
            val msg = handler.obtainMessage(MSG_SET_SUCCESS)
            val values = hashMapOf<String, Any>()
            // The map is keyed like the reports, but handleMessage reads only the message code for
            // MSG_SET_SUCCESS.
            val key = CommandUtils.joinKey(ElemId, StateKey)
            val value = StateVal!!
            values[key] = value
            msg.obj = values
            msg.sendToTarget()
        }
    }
}
