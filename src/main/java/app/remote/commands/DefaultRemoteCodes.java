/*
 * Bundles one command object per remote key behind the RemoteCodes interface, so callers reach
 * every encodeX method through a single object. Each method only forwards to its command, which
 * presses keys through the shared Device globals and returns the new packet. None of them passes a
 * target state, so every call here results in exactly one key press. The state commands treat null
 * as one press, and the temperature and timer commands always press once. Construction fills all
 * fifteen command fields, and each command looks up the controller in its own initializer.
 */
package app.remote.commands;

import app.remote.codes.AirClearCode;
import app.remote.codes.AirFanDirCode;
import app.remote.codes.EconomicCode;
import app.remote.codes.FanLevelCode;
import app.remote.codes.FanSwingCode;
import app.remote.codes.HeatCode;
import app.remote.codes.LightCode;
import app.remote.codes.ModeCode;
import app.remote.codes.PowerCode;
import app.remote.codes.RemoteCodes;
import app.remote.codes.SleepCode;
import app.remote.codes.StrongCode;
import app.remote.codes.TempDownCode;
import app.remote.codes.TempUpCode;
import app.remote.codes.TimerOffCode;
import app.remote.codes.TimerOnCode;

public abstract class DefaultRemoteCodes implements RemoteCodes {
    private AirClearCode airClearCode = new AirClearCommand();
    private EconomicCode economicCode = new EconomicCommand();
    private HeatCode heatCode = new HeatCommand();
    private LightCode lightCode = new LightCommand();
    private PowerCode powerCode = new PowerCommand();
    private FanSwingCode fanSwingCode = new FanSwingCommand();
    private AirFanDirCode airFanDirCode = new AirFanDirCommand();
    private TempDownCode tempDownCode = new TempDownCommand();
    private TempUpCode tempUpCode = new TempUpCommand();
    private FanLevelCode fanLevelCode = new FanLevelCommand();
    private SleepCode sleepCode = new SleepCommand();
    private StrongCode strongCode = new StrongCommand();
    private ModeCode modeCode;
    private TimerOffCode timerOffCode;
    private TimerOnCode timerOnCode;

    {
        // The initializer block runs after the field initializers above, so sleepCode ends as the
        // instance made here, and the last three fields are set before any encode call.
        sleepCode = new SleepCommand();
        modeCode = new ModeCommand();
        timerOffCode = new TimerOffCommand();
        timerOnCode = new TimerOnCommand();
    }

    /**
     * Calls must not overlap, since every command writes and then reads the static
     * Device.m_keyval.
     */
    @Override
    public byte[] encodeAirClear() {
        return airClearCode.encodeAirClear();
    }

    @Override
    public byte[] encodeEconomic() {
        return economicCode.encodeEconomic();
    }

    @Override
    public byte[] encodeHeat() {
        return heatCode.encodeHeat();
    }

    @Override
    public byte[] encodeLight() {
        return lightCode.encodeLight();
    }

    @Override
    public byte[] encodePower() {
        return powerCode.encodePower();
    }

    @Override
    public byte[] encodeFanSwing() {
        return fanSwingCode.encodeFanSwing();
    }

    @Override
    public byte[] encodeAirFanDir() {
        return airFanDirCode.encodeAirFanDir();
    }

    @Override
    public byte[] encodeTempUp() {
        return tempUpCode.encodeTempUp();
    }

    @Override
    public byte[] encodeTempDown() {
        return tempDownCode.encodeTempDown();
    }

    @Override
    public byte[] encodeFanLevel() {
        return fanLevelCode.encodeFanLevel();
    }

    @Override
    public byte[] encodeSleep() {
        return sleepCode.encodeSleep();
    }

    @Override
    public byte[] encodeStrong() {
        return strongCode.encodeStrong();
    }

    @Override
    public byte[] encodeMode() {
        return modeCode.encodeMode();
    }

    @Override
    public byte[] encodeTimerOff() {
        return timerOffCode.encodeTimerOff();
    }

    @Override
    public byte[] encodeTimerOn() {
        return timerOnCode.encodeTimerOn();
    }
}
