/*
 * Drives the server-address save-and-reconnect flow through the activity's connecting and
 * connected flags. While connecting, message 0 flips the flags and starts a fresh connect; once
 * connected, a later 0 is reported as a failure. Message 1 reports success only after that flip.
 * Message 2 reports a timeout whatever the flags are. Each reported outcome dismisses the saving
 * dialog and schedules message 3 after 1500 ms, which finishes the screen.
 */
package com.sn.shome.app.activity;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;
import com.sn.shome.lib.utils.LogUtils;

/**
 * 服务地址管理的消息处理
 */
class ServerAddressHandler extends Handler {
    final ServerAddress activity;
    /**
     * 构造函数，初始化服务地址管理的消息处理
     * @param activity 服务地址管理
     */
    ServerAddressHandler(ServerAddress activity){
        this.activity = activity;
    }
    /**
     * 消息处理，处理异步操作执行的结果
     * @param msg 消息内容
     */
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 0:
                // Once the flags change to connected, a later message 0 takes the failure branch
                // instead of reconnecting.
                if(activity.connecting && !activity.connected){
                    LogUtils.log(ServerAddress.TAG, "ui active-connection");
                    activity.connecting = false;
                    activity.connected = true;
                    if(activity.savingDialog!=null){
                        activity.savingDialog.setMessageResource(R.string.save_success_and_connectting);
                    }
                    // The service's connection state is reset before connect(), so the new attempt
                    // starts fresh.
                    activity.smartService.resetConnectionState();
                    activity.smartService.connect();
                }else if(!activity.connecting && activity.connected){
                    LogUtils.log(ServerAddress.TAG, "ui active-connection is failure");
                    if(activity.savingDialog!=null){
                        activity.savingDialog.dismiss();
                    }
                    // Removing the pending message 2 stops the timeout from reporting a second
                    // result.
                    activity.serverAddressHandler.removeMessages(2);
                    activity.handleConnectResult(false, (String)msg.obj);
                    activity.serverAddressHandler.sendEmptyMessageDelayed(3, 1500);
                }else{
                    LogUtils.log(ServerAddress.TAG, "ui other-connection fail");
                }
                break;
            case 1:
                // Success counts only after message 0 has set connected; otherwise it is just
                // logged.
                if(activity.connected && !activity.connecting){
                    LogUtils.log(ServerAddress.TAG, "ui active-connection is successful");
                    if(activity.savingDialog!=null){
                        activity.savingDialog.dismiss();
                    }
                    activity.serverAddressHandler.removeMessages(2);
                    activity.handleConnectResult(true, activity.getString(R.string.connect_new_address_success));
                    activity.serverAddressHandler.sendEmptyMessageDelayed(3, 1500);
                }else{
                    LogUtils.log(ServerAddress.TAG, "ui other-connection is successful");
                }
                break;
            case 2:
                LogUtils.log(ServerAddress.TAG, "ui active-connection timeout");
                if(activity.savingDialog!=null){
                    activity.savingDialog.dismiss();
                }
                // Message 2 reports a timeout whatever the flags are, so it must be removed once a
                // result has been reported.
                activity.handleConnectResult(false, activity.getString(R.string.connect_new_address_timeout));
                activity.serverAddressHandler.sendEmptyMessageDelayed(3, 1500);
                break;
            case 3:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
