/*
 * Carries everything needed to show an AlarmPopup with a Device2 config. The constructor stores
 * the values. run() builds the popup from the record's nid and did, sets its width to the
 * activity's screen width and displays it.
 */
package com.sn.shome.app.activity;

import com.sn.shome.app.widgets.AlarmPopup;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.ScreenMetrics;

/**
 * 显示带配置的弹框
 */
class Main2CameraDialogRunnable implements Runnable {
    final Main2Activity activity;
    /**
     * Only its nid and did are passed to the popup.
     */
    final DeviceRecord home;
    /**
     * Passed to the popup unchanged. This is the only difference from Main2ConnectDialogRunnable,
     * which passes null.
     */
    final Device2 config;
    final String title;
    final String subtitle;
    final Element device;
    final SmartService service;
    /**
     * 构造函数
     * @param activity 设备列表主页面
     * @param home 设备记录
     * @param config 配置
     * @param title 标题
     * @param subtitle 副标题
     * @param device 设备元素
     * @param service 服务
     */
    Main2CameraDialogRunnable(Main2Activity activity, DeviceRecord home, Device2 config, String title, String subtitle, Element device, SmartService service){
        this.activity = activity;
        this.home = home;
        this.config = config;
        this.title = title;
        this.subtitle = subtitle;
        this.device = device;
        this.service = service;
    }
    @Override
    public void run() {
        AlarmPopup alarmPopup = AlarmPopup.show(home.nid, home.did, config, title, subtitle, device, service);
        // The activity is used only to measure the screen width, which is set before display().
        alarmPopup.setScreenWidth(ScreenMetrics.getScreenWidth(activity));
        alarmPopup.display();
    }
}
