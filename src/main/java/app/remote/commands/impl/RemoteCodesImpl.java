package app.remote.commands.impl;

import app.aircontrol.AirConditionerController;
import app.remote.commands.DefaultRemoteCodes;
import app.remote.commands.PowerCommand;

/**
 * The remote's keys as the air-conditioner screen presses them.
 */
public class RemoteCodesImpl extends DefaultRemoteCodes {
    private PowerCommand powerCommand = new PowerCommand();

    @Override
    public byte[] pressAirClear() {
        return encodeAirClear();
    }

    @Override
    public byte[] pressEconomic() {
        return encodeEconomic();
    }

    @Override
    public byte[] pressFan() {
        return encodeFanLevel();
    }

    @Override
    public byte[] pressHeat() {
        return encodeHeat();
    }

    @Override
    public byte[] pressLight() {
        return encodeLight();
    }

    @Override
    public byte[] pressMode() {
        return encodeMode();
    }

    @Override
    public byte[] pressPowerOn() {
        return encodePower();
    }

    @Override
    public byte[] pressPowerOff() {
        return turnOff();
    }

    @Override
    public byte[] turnOn() {
        return powerCommand.sendPower(AirConditionerController.PowerState.POWER_ON);
    }

    @Override
    public byte[] turnOff() {
        return powerCommand.sendPower(AirConditionerController.PowerState.POWER_OFF);
    }

    @Override
    public byte[] pressSleep() {
        return encodeSleep();
    }

    @Override
    public byte[] pressStrong() {
        return encodeStrong();
    }

    @Override
    public byte[] pressTime() {
        if (AirConditionerController.getInstance().getPower() == AirConditionerController.PowerState.POWER_OFF) {
            return encodeTimerOn();
        }
        return encodeTimerOff();
    }

    @Override
    public byte[] pressTimedRefresh() {
        return encodeTempDown();
    }

    @Override
    public byte[] pressTimedRefreshSleep() {
        return encodeTempUp();
    }
}
