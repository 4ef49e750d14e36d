/*
 * Shows an AlarmPopup without a config. The constructor stores the record, texts, element and
 * service. run() builds the popup from the record's nid and did, sizes it to the activity's screen
 * width and displays it.
 */
package com.sn.shome.app.activity;

import com.sn.shome.app.widgets.AlarmPopup;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.ScreenMetrics;

/**
 * 显示不带配置的弹框
 */
class Main2ConnectDialogRunnable implements Runnable {
    final Main2Activity activity;
    final DeviceRecord home;
    final String title;
    final String subtitle;
    final Element device;
    final SmartService service;
    /**
     * 构造函数
     * @param activity 设备列表主页面
     * @param home 设备记录
     * @param title 标题
     * @param subtitle 副标题
     * @param device 设备元素
     * @param service 服务
     */
    Main2ConnectDialogRunnable(Main2Activity activity, DeviceRecord home, String title, String subtitle, Element device, SmartService service){
        this.activity = activity;
        this.home = home;
        this.title = title;
        this.subtitle = subtitle;
        this.device = device;
        this.service = service;
    }
    @Override
    public void run() {
        // null in the config slot is the only difference from Main2CameraDialogRunnable.
        AlarmPopup alarmPopup = AlarmPopup.show(home.nid, home.did, null, title, subtitle, device, service);
        alarmPopup.setScreenWidth(ScreenMetrics.getScreenWidth(activity));
        alarmPopup.display();
    }
}
