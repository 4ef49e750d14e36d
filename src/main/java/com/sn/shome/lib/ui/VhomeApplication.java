/*
 * Application object that ties together startup, service binding and crash handling. onCreate sets
 * the static instance and the default uncaught-exception handler, loads the "nexuc_preferences"
 * store, and picks first-run or upgrade shortcut work. It then registers ServiceActionReceiver for
 * four service actions and, last, registers itself for activity lifecycle callbacks. The
 * connection objects it owns fill smartService and nsdpService when bindings complete.
 * startServices and stopServices drive ServiceController, with serviceManager guarding against
 * repeat starts. On an uncaught exception it writes a log file, finishes the tracked activities
 * and kills its own process.
 */
package com.sn.shome.lib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.sn.debug.DebugTracer;
import com.sn.shome.lib.database.DatabaseHelper;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.ServiceController;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.utils.DateUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.NotificationHelper;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.ShortcutUtil;
import com.sn.shome.lib.utils.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.telnevio.vsip.VsipApplication;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VhomeApplication extends VsipApplication implements
        Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    /**
     * Package-visible so the receiver and connection classes log under the same tag.
     */
    static final String TAG = VhomeApplication.class.getCanonicalName();


    /**
     * Package-visible so the connection objects can assign them; null until a binding completes,
     * and stopServices does not reset them.
     */
    SmartService smartService;
    NsdpService nsdpService;

    private SharedPreferences prefs;

    private ServiceController serviceManager;
    private int activityCount = 0;
    private boolean foreground = false;
    /**
     * Starts true; logging out (setLoggedIn(false)) clears it, which silences notifications.
     */
    private boolean initialized = true;
    public boolean debugMode = false;

    /**
     * Private, so only isActivityRunning and finishAllActivities use it, each inside a block
     * synchronized on the list; both skip null entries.
     */
    private List activities = new ArrayList();


    /**
     * Created during field initialization, so the handler binds to the looper of the thread that
     * constructs the application.
     */
    private Handler mainHandler = new MainHandler(this);

    /**
     * The same instance must go to bindService and unbindService, which ServiceActionReceiver
     * relies on.
     */
    ServiceConnection smartConnection = new SmartServiceConnection(this);

    ServiceConnection nsdpConnection = new NsdpServiceConnection(this);

    private BroadcastReceiver actionReceiver = new ServiceActionReceiver(this);


    /**
     * Set at the start of onCreate, after super.onCreate; getInstance returns null before that.
     */
    private static VhomeApplication instance;

    /**
     * 延时任务
     *
     * @param context
     */
    private void scheduleInit(Context context) {
        // Creates a shortcut at once with a null second argument, then posts message 0 so that
        // MainHandler calls the one-argument createShortcut about 1000 ms later.
        ShortcutUtil.createShortcut(context, null);
        // 通过Handler延时创建快捷方式
        mainHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Sets the first-login flag only when the installed versionName is newer than the stored
     * version. A failed package lookup only prints the trace and leaves the flag alone, and
     * nothing here ever clears it.
     */
    private void markFirstLogin(Version version) {
        try {
            Version current = new Version(getVersionInfo().versionName);
            if (current.isNewerThan(version)) {
                prefs.edit()
                        .putBoolean("com.sn.shome.lib.first.login", true)
                        .commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every exception is caught and printed, so a failed write never escapes the crash handler
     * that calls this.
     */
    private void saveErrorLog(Throwable ex) {
        LogUtils.info(TAG, "vhome-app start save log....."
                + Environment.getExternalStorageState());
        String filePath = null;
        try {
            //确定路径
            long timestamp = System.currentTimeMillis();
            // The cache directory is used whenever external storage is not mounted; otherwise the
            // file goes under smart/error on external storage, named error_<millis>.log.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //如果没有SD卡的情况直接存到缓存目录下
                filePath = getApplicationContext().getCacheDir() + "/error/error_" + timestamp + ".log";
            } else {
                filePath = Environment.getExternalStorageDirectory() + "/smart/error/error_"
                        + timestamp + ".log";
            }
            //创建文件目录
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                // The parent directory has to exist before FileOutputStream can create the file.
                file.getParentFile().mkdirs();
            }

            //开始记录错误日志
            FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
            // Append mode, so a second crash in the same millisecond adds to the same file instead
            // of overwriting it.
            PrintStream printStream = new PrintStream(fileOutputStream);
            //添加说明
            String errorTime = DateUtils.formatWithPattern(timestamp, "yyyy-MM-dd HH:mm:ss");
            // Header lines with time, app version and device details come before the stack trace.
            printStream.append("Error Time: " + errorTime)
                    .append("\n Smart Version: " + getVersionInfo().versionName)
                    .append("\n Android Version: " + Build.VERSION.RELEASE)
                    .append("\n Mode: " + Build.MODEL)
                    .append("\n Brand: " + Build.BRAND).append("\n\n");

            //添加异常日志
            ex.printStackTrace(printStream);

            printStream.flush();
            printStream.close();
            fileOutputStream.close();
            LogUtils.info(TAG, "save log success :" + filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static VhomeApplication getInstance() {
        return instance;
    }

    private void onInit() {

    }

    private void markFirstRun() {
        // Writing first.run as false makes onCreate take the version-check branch on every later
        // launch; commit writes the change synchronously.
        scheduleInit(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("com.sn.shome.lib.first.run", false);
        editor.commit();
    }

    private void onPostInit() {
    }

    private PackageInfo getVersionInfo() throws PackageManager.NameNotFoundException {
        // Flag 0 requests no extra package details; this throws NameNotFoundException if the
        // package cannot be found.
        return getPackageManager().getPackageInfo(getPackageName(), 0);
    }

    public void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setLoggedIn(boolean loggedIn) {
        initialized = loggedIn;
    }

    public boolean isActivityRunning(String name) {
        boolean result = false;
        // Compares each entry's canonical class name with name and returns true at the first
        // match; an empty list gives false.
        synchronized (activities) {
            for (Object object : activities) {
                if (object != null
                        && object.getClass().getCanonicalName().equals(name)) {
                    return true;
                }
            }
        }
        return result;
    }


    /**
     * Repeat calls do nothing while a controller exists. stopServices clears the controller, so a
     * later call starts the services again.
     */
    public void startServices() {
        if (serviceManager == null) {
            serviceManager = ServiceController.getInstance(this);
            serviceManager.startSmartServiceDelayed();
            serviceManager.startNsdpServiceAsync();
            LogUtils.debug(TAG, "startServices");
        }
    }

    /**
     * Does nothing unless startServices ran since the last stop. Each onDestroy call has its own
     * try, so a failure in one service does not skip the other. Clearing serviceManager last lets
     * a later startServices run again.
     */
    public void stopServices() {
        if (serviceManager != null) {
            serviceManager.stopSmartService();
            serviceManager.stopNsdpService();

            try {
                if(nsdpService != null) {
                    nsdpService.onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(smartService != null) {
                    smartService.onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceManager = null;

        }
    }

    public SmartService getSmartService() {
        return smartService;
    }

    public NsdpService getNsdpService() {
        return nsdpService;
    }

    public void finishAllActivities() {
        LogUtils.error(TAG, "vhome-app finish all activity!!!!!!!!!!!!!!!!!!");
        // Entries must be Activity instances or the cast throws; the list is emptied only after
        // every entry has been finished.
        synchronized (activities) {
            for (Object object : activities) {
                if (object != null) {
                    Activity activity = (Activity) object;
                    LogUtils.info(TAG, "finish activity:"
                            + activity.getLocalClassName());
                    activity.finish();
                }
            }
            LogUtils.info(TAG, "clear all activitys:" + activities.size());
            activities.clear();

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        // The tracer is configured first so that the startup trace below uses these settings.
        DebugTracer.getInstance().setLevel(1);
        DebugTracer.getInstance().setDebug(false);
        DebugTracer.getInstance().trace("NexhomeStart","VhomeApplication onCreate " + System.currentTimeMillis());

        // Runs before super.onCreate, unlike onPostInit, which runs after setup.
        onInit();
        super.onCreate();
        instance = this;

        DebugTracer.getInstance().log(TAG, "@@@@@@@@@    application oncreate=======");

        // From here on, any crash on any thread goes to uncaughtException on this object.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // PrefsUtils needs the context before getPreferences can be called.
        PrefsUtils.setContext(getApplicationContext());
        prefs = PrefsUtils.getPreferences("nexuc_preferences");
        // The default true means that a fresh install, where the key is absent, counts as a first
        // run.
        if (prefs.getBoolean("com.sn.shome.lib.first.run", true)) {
            markFirstRun();
        } else {
            // With no stored version the string "0.8" is used, both for the first-login check and
            // for the upgrade check below.
            String versionName = prefs.getString("PACKAGE_VERSIONAME", "0.8");
            Version version = new Version(versionName);
            markFirstLogin(version);

            // When the stored version is not newer than 1.0.2.1230, the shortcut work is scheduled
            // again.
            if (!version.isNewerThan(new Version("1.0.2.1230"))) {
                LogUtils.warning(TAG, "vhome-app updateShortCut version=" + version.toString());
                scheduleInit(getApplicationContext());
            }
        }

        DeviceManager.getInstance(getApplicationContext());
        WifiUtils.getInstance(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sn.shome.lib.ACTION_SMART_SERVICE_START");
        filter.addAction("com.sn.shome.lib.ACTION_NSDP_SERVICE_START");
        filter.addAction("com.sn.shome.lib.ACTION_SMART_SERVICE_DESTORY");
        filter.addAction("com.sn.shome.lib.ACTION_NSDP_SERVICE_DESTORY");
        // Nothing binds to the services until one of these broadcasts arrives; the receiver then
        // uses the connection fields set up during construction.
        registerReceiver(actionReceiver, filter);

        DateUtils.init(this);

        onPostInit();

        DebugTracer.getInstance().trace("NexhomeStart","VhomeApplication onCreate end " + System.currentTimeMillis());
        NotificationHelper.setApplication(this);
        // Registered last, so activities created before this point produce no callbacks; all the
        // callback methods here are empty anyway.
        registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onTerminate() {
        // The database helper is looked up by the stored XMPP username, or "vhome" if none is
        // stored, then closed before the superclass runs. Android calls onTerminate only in
        // emulated process environments.
        String username = PrefsUtils.getPreferences("nexuc_preferences").getString(
                "XMPP_USERNAME", "vhome");
        DatabaseHelper.getInstance(getApplicationContext(), username).close();
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The order matters: log, write the file, finish activities, then kill the process.
        // Killing the process means no earlier default handler runs and every other thread ends
        // too.
        ex.printStackTrace();
        LogUtils.error(TAG, "vhome-app uncaughtException:" + ex.getMessage());
        //添加日志（手机信息，Android版本，版本号）
        saveErrorLog(ex);
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Members the screens call

    public static String getVersionName() {
        // Returns null when the package lookup fails; calling this before onCreate sets instance
        // throws NullPointerException.
        try {
            return getInstance().getVersionInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
