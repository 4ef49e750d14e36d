package com.sn.shome.app.activity;

/**
 * 运行期间每5秒重置一次IP单击计数
 */
class LoginIpResetRunnable implements Runnable {
    final Login activity;
    /**
     * 构造函数
     * @param activity 登录页面
     */
    LoginIpResetRunnable(Login activity){
        this.activity = activity;
    }
    @Override
    public void run()
    {
        // Loops until isActive is false and resets the count after every 5 s sleep, even if the
        // sleep is interrupted.
        while(activity.isActive)
        {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.ipClickCount = 0;
        }
    }
}
