/*
 * Drives a capture countdown on the owning player fragment: each tick writes the remaining whole
 * seconds into its captureText, and on finish it clears the countdown, re-enables capture and
 * hides that text.
 */
package com.sn.shome.app.activity.ipc;

import android.os.CountDownTimer;
import android.view.View;

class CountdownHintTimer extends CountDownTimer
{
    final IpcPlayerFragment owner;

    CountdownHintTimer(IpcPlayerFragment owner, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish()
    {
        //取消倒计时，隐藏倒计时提示文字
        owner.cancelCountdown();
        owner.setCaptureEnabled(true);
        owner.captureText.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        //显示倒计时剩余秒数
        String tmString = String.valueOf((millisUntilFinished / 1000));
        owner.captureText.setText(tmString);
    }
}
