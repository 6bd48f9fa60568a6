/*
 * Holds integer constants for input events: key actions, key codes, the analog axis range, and
 * codes for controller buttons, sticks and mouse actions.
 */
package com.smart.base;

public class SdkKeyEvent {
    /**
     * Key actions use 1 for down, 2 for up and -1 for anything else; the JOYSTICK_ACTION_ values
     * further down use their own scale, where up is 0, so the two sets must not be mixed.
     */
    public static final int ACTION_DOWN = 1;

    public static final int ACTION_UP = 2;

    public static final int ACTION_UNDEFINED = -1;

    /**
     * Key codes all sit at 28 or above, so they never collide with the controller and mouse codes,
     * which together fill 1 through 24 with each value used once.
     */
    public static final int KEYCOED_VOLUME_DOWN = 114;
    public static final int KEYCOED_VOLUME_UP = 115;

    public static final int KEYCOED_KEY_COMPOSE = 127;
    public static final int KEYCOED_HOME = 172;
    public static final int KEYCOED_MENU = 139;
    public static final int KEYCOED_BACK = 158;

    public static final int KEYCOED_OK = 28;
    public static final int KEYCOED_LEFT = 105;
    public static final int KEYCOED_RIGHT = 106;
    public static final int KEYCOED_DOWN = 108;
    public static final int KEYCOED_UP = 103;

    // 模拟量ABS最大值
    public static final int ABS_MAX = 127;

    // 模拟量ABS最小值
    public static final int ABS_MIN = -128;

    /**
     * Stick directions take 11 to 14 and the REMOTE and MOVE codes 15 to 18, just after the
     * buttons at 1 to 10.
     */
    public static final int JOYSTICK_UP = 13;  // 摇杆上

    public static final int JOYSTICK_DOWN = 14; // 摇杆下

    public static final int JOYSTICK_LEFT = 11; // 摇杆左

    public static final int JOYSTICK_RIGHT = 12; // 摇杆右

    // 游戏手柄SELECT键
    public static final int JOYSTICK_SELECT = 1;

    // A键
    public static final int JOYSTICK_A = 3;
    public static final int JOYSTICK_X = 5;


        public static final int  JOYSTICK_MOVE_L = 17;
        public static final int JOYSTICK_MOVE_R = 18;
        public static final int JOYSTICK_REMOTE_L = 15;
        public static final int JOYSTICK_REMOTE_R = 16;

        public static final int JOYSTICK_ACTION_UP = 0;
        public static final int JOYSTICK_ACTION_DOWN = 1;

        // 鼠标左键单击
        public static final int MOUSE_CLICK_L = 19;
        // 鼠标右键单击
        public static final int MOUSE_CLICK_R = 20;
        // 鼠标中键移动
        public static final int MOUSE_MOVE_M = 21;
        // 鼠标移动+单击
        public static final int MOUSE_CLICK_MOVE = 22;
        // 鼠标中键
        public static final int MOUSE_CLICK_M  = 23;
        // 鼠标坐标矫正
        public static final int MOUSE_ADJUST_COORDINATE = 24;
        // 游戏手柄START键
        public static final int JOYSTICK_START = 2;
        /**
         * Shoulder buttons and triggers take 7 to 10, between the face buttons and the stick
         * directions.
         */
        public static final int JOYSTICK_LB = 7;
        public static final int JOYSTICK_RB = 8;
        public static final int JOYSTICK_LT  = 9;
        public static final int JOYSTICK_RT  = 10;
        public static final int JOYSTICK_Y = 6;
        public static final int JOYSTICK_B = 4;
}
