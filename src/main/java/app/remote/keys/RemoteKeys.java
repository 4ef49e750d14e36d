/*
 * Lists the remote's physical keys. Each constant's ordinal, cast to a byte, is the key value the
 * commands write to Device.m_keyval before pressing.
 */
package app.remote.keys;

/**
 * 遥控器上面的物理按键
 */
public class RemoteKeys {
    /**
     * Order is significant: moving or inserting a constant shifts the ordinals and so changes the
     * key value sent for every later key.
     */
    public enum KeyButton {
        /**
         * 电源
         */
        POWER,
        /**
         * 温度加
         */
        TUP,
        /**
         * 温度减
         */
        TDOWN,
        /**
         * 模式
         */

        MODE,
        /**
         * 手动风速
         */
        FANLEV,
        /**
         * 自动风向
         */
        AFANDIR,
        /**
         * 手动风向
         */
        MFANDIR,
        /**
         * 定时开
         */
        TIMEON,
        /**
         * 定时关
         */
        TIMEOFF,
        /**
         * 定时清零
         */
        TIMECL,
        /**
         * 睡眠
         */
        SLEEP,
        /**
         * 辅热
         */
        HEAT,
        /**
         * 强冷
         */
        STRONG,
        /**
         * 灯光
         */
        LIGHT,
        /**
         * 抑菌
         */
        AIRCLEAR,
        /**
         * 经济
         */
        ECONOMIC
        ;
        /**
         * Each constant builds its KeyCode from its own ordinal when the enum is initialized.
         */
        private KeyCode keyCode = new KeyCode(ordinal());
    }

}
