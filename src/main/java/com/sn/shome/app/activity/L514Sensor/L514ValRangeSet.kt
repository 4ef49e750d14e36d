/*
 * Lets the user choose a lower and upper bound for one sensor reading on a two-thumb seek bar,
 * then saves that range for the device. The intent supplies the device id and a SensorData. onHide
 * maps the sensor's type code to a ValueType, lays out the bar from the sensor's averages, then
 * applies a saved "a~b" range or falls back to the type's defaults. The bar listener copies thumb
 * positions into the shared values array, which the save menu item writes through smartService
 * before notifying EventDispatcher2. Formaldehyde is handled on the bar in thousandths, so its
 * values are multiplied by 1000 going onto the bar and divided by 1000 coming off it.
 */
package com.sn.shome.app.activity.L514Sensor

import android.graphics.Color
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.sn.shome.R
import com.sn.shome.app.base.BaseActivity
import com.sn.shome.app.util.IntentKey
import com.sn.shome.app.widgets.RangeSelectorSeekBar
import com.sn.shome.lib.data.model.SensorData
import com.sn.shome.lib.service.callback.EventDispatcher2

import org.json.JSONObject

class L514ValRangeSet : BaseActivity() {

    /**
     * Both start at opposite extremes and are replaced by the sensor's averages in onHide.
     */
    private var rangeMin : Int = Int.MAX_VALUE
    private var rangeMax : Int = Int.MIN_VALUE
    private var selectedMin : Int = 0
    private var selectedMax : Int = 0
    /**
     * Current selection in sensor units: index 0 is the lower bound and index 1 the upper. It is
     * read by the save action and by getValues.
     */
    private val values = floatArrayOf(0f,0f)
    private var sensor : SensorData? = null
    private var deviceId : String? = null
    private var valueType : ValueType? = null
    private var viewCache:HashMap<Int,View?>? = null
    override fun getState() = R.layout.activity_l514_val_range_set

    companion object {
        val colorCold = Color.rgb(0x36, 0xaf, 0xff)
        val colorComfort = Color.rgb(0xf2, 0xe4, 0x06)
        val colorHot = Color.rgb(0xf6, 0x8f, 0x67)
    }

    /**
     * Reads both extras and returns false only when the sensor and the device id are both present;
     * otherwise it shows params_error and returns true.
     */
    override fun isReady(): Boolean {
        if(intent.hasExtra(IntentKey.epid.keyName)){
            deviceId = intent.getStringExtra(IntentKey.epid.keyName)
        }
        if(intent.hasExtra(IntentKey.record.keyName)){
            sensor = intent.getSerializableExtra(IntentKey.record.keyName) as SensorData?
        }
        return if(sensor != null && deviceId != null){
            false
        }else{
            showMessageRes(R.string.params_error)
            true
        }
    }

    /**
     * The title drops the last three characters of the sensor name before formatting it with the
     * unit.
     */
    override fun onShow() {
        setPageTitle("自定义范围")

        (findCachedView(R.id.l514_range_title) as TextView).text = String.format(getString(R.string.l514_range_title), sensor!!.name.removeRange(sensor!!.name.length - 3, sensor!!.name.length), sensor!!.unit)
        (findCachedView(R.id.l514_range_seekBar) as RangeSelectorSeekBar).setOnRangeSeekBarChangeListener(rangeListener)
        (findCachedView(R.id.l514_range_restore) as Button).setOnClickListener(RangeResetClickListener(this))
    }

    override fun handleMessage(msg: Message?) {
    }

    /**
     * Sets valueType, which refreshRange and the bar listener need, since they dereference it with
     * !!.
     */
    override fun onHide(){
        val oid = sensor!!.type.code
        valueType = ValueType.fromOid(oid)


        rangeMin = sensor!!.lowAverage
        rangeMax = sensor!!.highAverage

        // Places the default thumbs at one third and two thirds of the span. For example, averages
        // of 0 and 90 give 30 and 60.
        selectedMin = (rangeMax - rangeMin) / 3
        selectedMax = selectedMin * 2
        (findCachedView(R.id.l514_range_seekBar) as RangeSelectorSeekBar).a(rangeMax - rangeMin,rangeMin,selectedMin,selectedMax,valueType!!.names,valueType!!.colors)

        if(valueType == ValueType.formaldehyde)
            (findCachedView(R.id.l514_range_seekBar) as RangeSelectorSeekBar).setZoom(1000)

        // With no stored setting, the type's default bounds are used.
        val setting = smartService.getSensorRange(deviceId,sensor!!.type.code)
        if(setting == null){
            refreshRange()
        }else{
            try{
                // The stored "val" is split on "~". A formaldehyde value of "0.05~0.1" becomes 50
                // and 100 on the bar. A missing key, a missing "~" or a non-numeric part lands in
                // the catch and falls back to the defaults.
                val valString = JSONObject(setting).getString("val")
                val vals = valString.split("~")
                if(valueType == ValueType.formaldehyde) {
                    selectedMin = (vals[0].toFloat() * 1000).toInt()
                    selectedMax = (vals[1].toFloat() * 1000).toInt()
                }else{
                    selectedMin = (vals[0].toFloat()).toInt()
                    selectedMax = (vals[1].toFloat()).toInt()
                }
                (findCachedView(R.id.l514_range_seekBar) as RangeSelectorSeekBar).a(selectedMin,selectedMax)
            }catch (e : Exception){
                e.printStackTrace()
                refreshRange()
            }
        }
    }

    // Resets the selection to the default range of the current sensor type
    fun refreshRange(){
        // Defaults are in bar units, so formaldehyde gets 66 and 132 here.
        selectedMin = valueType!!.defaultVal[0]
        selectedMax = valueType!!.defaultVal[1]
        if(valueType == ValueType.formaldehyde) {
            // For 66, 66*1000f/1000 is 66f, which rounds to 66, and dividing by 1000f stores
            // 0.066, so values become 0.066 and 0.132.
            values[0] = Math.round(selectedMin * 1000f / 1000) / 1000f
            values[1] = Math.round(selectedMax * 1000f / 1000) / 1000f
        }else{
            values[0] = selectedMin.toFloat()
            values[1] = selectedMax.toFloat()
        }
        (findCachedView(R.id.l514_range_seekBar) as RangeSelectorSeekBar).a(selectedMin,selectedMax)
    }

    /**
     * Updates values on every change notification, whether or not it came from the user. It does
     * not redraw or save anything.
     */
    private val rangeListener = object : RangeSelectorSeekBar.OnRangeSeekBarChangeListener{
        override fun onRangeSeekBarValuesChanged(bar: RangeSelectorSeekBar, minValue: Int, maxValue: Int, isFromUser: Boolean) {
            // Formaldehyde values are kept on the bar scaled by 1000
            if(valueType == ValueType.formaldehyde) {
                values[0] = minValue / 1000f
                values[1] = maxValue / 1000f
            }else{
                values[0] = minValue.toFloat()
                values[1] = maxValue.toFloat()
            }
        }
    }

    fun getValues() = values

    fun getValueType() = valueType

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save_actionbar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            R.id.menu_save -> {
                // Bounds are saved as their float strings, for example "0.066" and "0.132",
                // together with the type's three labels.
                val v = arrayOf(values[0].toString(),values[1].toString())
                val vtStr = sensor!!.type.code
                smartService.saveSetting(deviceId,vtStr,v,valueType!!.names)
                EventDispatcher2.getInstance().notifySensorRangeChanged(deviceId)
                finish()
            }
            else -> {
                // Any other item, such as home, closes the screen without saving.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * id is matched against the sensor's type code. names and colors hold three entries each for
     * the bar's bands, and defaultVal holds the two default bounds in bar units.
     */
    enum class ValueType(val id:String,val names: Array<String>,val colors :Array<Int>,val defaultVal : Array<Int>) {
        temp("1", arrayOf("寒冷","舒适","炎热"), arrayOf(colorCold,colorComfort,colorHot),arrayOf(17,24)),
        humidity("2", arrayOf("干燥","舒适","潮湿"),arrayOf(colorCold,colorComfort,colorHot),arrayOf(45,65)),
        illumination("3", arrayOf("阴暗","正常","明亮"),arrayOf(colorCold,colorComfort,colorHot),arrayOf(21845,43690)),
        PM2_5("4",arrayOf("优","良","差"),arrayOf(colorCold,colorComfort,colorHot),arrayOf(75,150)),
        CO2("5",arrayOf("优","良","差"),arrayOf(colorCold,colorComfort,colorHot),arrayOf(450,1000)),
        formaldehyde("6", arrayOf("优","良","差"),arrayOf(colorCold,colorComfort,colorHot),arrayOf(66,132)),
        ;
        companion object {
            /**
             * Linear scan over all constants; returns null when no id matches the code.
             */
            fun fromOid(oid : String) : ValueType? {
                for (valueType in ValueType.values())
                    if(valueType.id.equals(oid))
                        return valueType
                return null
            }
        }
    }

    /** The built-in bounds and labels of a type, for screens with no saved range. */
    enum class DefaultRange(private val type: ValueType) {
        /**
         * Covers every ValueType except temp. getVals and getValues both return the same
         * defaultVal array.
         */
        humidity(ValueType.humidity), illumination(ValueType.illumination), PM2_5(ValueType.PM2_5),
        CO2(ValueType.CO2), formaldehyde(ValueType.formaldehyde);
        fun getNames() = type.names
        fun getVals() = type.defaultVal
        fun getValues() = type.defaultVal
    }

    /**
     * One constant per ValueType, exposing its labels and default bounds.
     */
    enum class SensorRange(private val type: ValueType) {
        temp(ValueType.temp), humidity(ValueType.humidity), illumination(ValueType.illumination),
        PM2_5(ValueType.PM2_5), CO2(ValueType.CO2), formaldehyde(ValueType.formaldehyde);
        fun getNames() = type.names
        fun getValues() = type.defaultVal
    }

    /**
     * Lazily creates the cache on first call. A null lookup result is not kept as found, so a
     * missing id is searched again on each call.
     */
    fun findCachedView(id:Int):View? {
        if(viewCache == null)
            viewCache = HashMap()
        var view = viewCache!![id]

        if(view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }

        return view
    }
}
