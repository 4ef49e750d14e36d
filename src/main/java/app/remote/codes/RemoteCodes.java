package app.remote.codes;

/**
 * Every key of the air-conditioner remote. Each method is one step and returns the packet it
 * produced.
 */
public interface RemoteCodes extends AirClearCode, AirFanDirCode, EconomicCode, FanLevelCode,
        FanSwingCode, HeatCode, LightCode, ModeCode, PowerCode, SleepCode, StrongCode, TempDownCode,
        TempUpCode, TimerOffCode, TimerOnCode {
    byte[] pressAirClear();

    byte[] pressEconomic();

    byte[] pressFan();

    byte[] pressHeat();

    byte[] pressLight();

    byte[] pressMode();

    /** One press of the power key: toggles the unit. */
    byte[] pressPowerOn();

    byte[] pressPowerOff();

    byte[] turnOn();

    byte[] turnOff();

    byte[] pressSleep();

    byte[] pressStrong();

    /** The timer key: timer-on while the unit is off, timer-off while it runs. */
    byte[] pressTime();

    /** The minus key. */
    byte[] pressTimedRefresh();

    /** The plus key. */
    byte[] pressTimedRefreshSleep();
}
