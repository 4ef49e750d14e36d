/*
 * Base activity for the app's screens. In onCreate it records itself in ActivityStack, registers
 * with ServiceEventHub and takes the SmartService from the application. It then runs the subclass
 * hooks isReady, getState, onShow and onHide. onDestroy undoes the registration and drops pending
 * handler messages. Toasts share one reused Toast field and the resumed flag. onResume restarts
 * the app when auto-reconnect is on and no service has been found.
 */
package com.sn.shome.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.app.activity2.ActivityStack;
import com.sn.shome.app.callback.MessageHandler;
import com.sn.shome.app.util.ToastUtil;

public abstract class BaseActivity2 extends Activity implements MessageHandler, ServiceEvents.ServiceListener {

    protected boolean shouldRefresh = true;
    /**
     * Filled by loadCurrentInfo from the current record's nid and did; left as they were when the
     * service or record is null.
     */
    public String currentName,currentDescription;
    protected VhomeApplication vhomeApplication;
    /**
     * True from onResume until onStop, and passed to ToastUtil with every toast.
     */
    private boolean resumed = false;
    /**
     * Holds whatever ToastUtil returned last, handed back on the next call so successive messages
     * share one Toast.
     */
    protected Toast toast;
    protected long lastClickTime;
    protected long currentTime;
    public SmartService smartService;
    /**
     * When true, onResume restarts the app if smartService is still null.
     */
    private boolean autoReconnect = true;


    protected void loadCurrentInfo(){
        if(smartService!=null){
            // The cast needs the SmartService instance to be a Context, as an Android Service is.
            DeviceRecord deviceRecord = SmartHomeManager.getInstance((Context) smartService).getCurrentRecord();
            if(deviceRecord!=null){
                currentName = deviceRecord.nid;
                currentDescription = deviceRecord.did;
            }

        }
    }

    public void showSubmitFailure(int i) {
        int j = DeviceTypeUtils.offlineMessageRes(i);
        // The int literal 0xffffffff equals -1; on that result nothing is logged or shown, and any
        // other value is passed to ToastUtil as a message resource.
        if (j != 0xffffffff) {
            LogUtils.warning(getClassName(), "base-activity showSubmitTaskFailureMsg=" + i);
            toast = ToastUtil.showToast(toast, this, j, resumed);
        }

    }

    @Override
    public void onService(NsdpService service) {

    }

    @Override
    public void onService(SmartService service) {
        // The passed service is ignored; ensureService fetches one from the application only when
        // the field is still null.
        ensureService();
        onSmartServiceReady();
    }


    protected void setAutoReconnect(boolean autoConnect) {
        this.autoReconnect = autoConnect;
    }



    public void showMessageRes(int i) {
        toast = ToastUtil.showToast(toast, this, i, resumed);
    }

    public void showMessage(String s) {

        toast = ToastUtil.showToast(toast, this, s, resumed);
    }



    protected String getClassName() {
        // Used as the log tag; getCanonicalName gives null for anonymous and local subclasses.
        return getClass().getCanonicalName();
    }


    // Debounce: rejects a click that comes within 500 ms of the last accepted one.
    protected boolean isClickAllowed() {
        // Rejected clicks leave lastClickTime unchanged. Example: last accepted 1000, click at
        // 1300 gives 300 < 500 and is refused, while a click at 1600 is accepted. Math.abs also
        // refuses a click when the clock moved back by less than 500 ms.
        currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) < 500)
            return false;
        lastClickTime = currentTime;
        return true;
    }

    protected void ensureService(){
        if(smartService==null){
            smartService = vhomeApplication.getSmartService();
        }
    }

    protected void onSmartServiceReady(){

    }

    /**
     * Built in the constructor, so it uses the Looper of the thread that creates the activity, and
     * forwards every message to handleMessage.
     */
    private Handler handler = new BaseActivityHandler(this);

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
        // Throws ClassCastException unless the application class is VhomeApplication.
        vhomeApplication = (VhomeApplication) getApplication();
        // Registration comes before the isReady check, because finish() here still leads to
        // onDestroy, which unregisters and removes.
        ActivityStack.getInstance().push(this);
        ServiceEventHub.getInstance().register(this);
        // Set before setContentView and loadCurrentInfo, so onShow and onHide already see the
        // service and the current names.
        smartService = vhomeApplication.getSmartService();
        // The same hooks as BaseActivity: isReady (true = finish), getState (layout), onShow, onHide.
        if (isReady()) {
            finish();
            return;
        }
        setContentView(getState());
        loadCurrentInfo();
        onShow();
        onHide();
    }

    /** Runs first in onCreate, before the intent check and the content view. */
    protected void onPreCreate() {
    }


    @Override
    protected void onDestroy() {
        // Removing callbacks with a null token clears every pending message, so none reach
        // handleMessage after destruction.
        ServiceEventHub.getInstance().unregister(this);
        ActivityStack.getInstance().remove(this);
        handler.removeCallbacksAndMessages(null);
        this.smartService = null;
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        resumed = true;
        if (autoReconnect && smartService==null) {
            // Reached when neither onCreate nor onStart's ensureService found a service.
            ActivityStack.getInstance().restartApp(getApplicationContext());
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        ensureService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stays true through onPause and is cleared only once the activity stops.
        resumed = false;
    }
}
