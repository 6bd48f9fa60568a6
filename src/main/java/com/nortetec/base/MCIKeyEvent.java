package com.nortetec.base;

/**
 * 按键动作及键码定义
 *
 */
public class MCIKeyEvent {
    /**
     * Action codes for keyboard and mouse keys. Joystick buttons use JOYSTICK_ACTION_UP and
     * JOYSTICK_ACTION_DOWN instead. Joystick button codes run 1 to 18 and mouse codes 19 to 24, so
     * they never collide. The action codes do overlap with them, though: ACTION_DOWN and
     * JOYSTICK_SELECT are both 1. Actions and key codes therefore must travel in separate fields.
     */
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_UNDEFINED = -1;

    /**
     * 键盘按键映射键码
     */
    // 屏幕点击
    /**
     * 左键 鼠标左点击
     */
    public static final int MOUSE_CLICK_L = 19;
    /**
     * 右键 鼠标右点击
     */
    public static final int MOUSE_CLICK_R = 20;
    /**
     * 中键 鼠标中点击滚轮
     */
    public static final int MOUSE_MOVE_M = 21;
    /**
     * 单指长按左点击 自由滑动（类似鼠标左键点击移动）
     */
    public static final int MOUSE_CLICK_MOVE = 22;
    /**
     * 鼠标中键点击 切换当前最前端应用
     */
    public static final int MOUSE_CLICK_M = 23;
    /**
     * 校准坐标
     */
    public static final int MOUSE_ADJUST_COORDINATE = 24;
    // 系统键盘
    /**
     * OK回车键
     */
    public static final int KEYCOED_OK = 28;
    /**
     * 按键：音量+
     */
    public static final int KEYCOED_VOLUME_UP = 115;
    /**
     * 按键：音量-
     */
    public static final int KEYCOED_VOLUME_DOWN = 114;
    /**
     * Home键
     */
    public static final int KEYCOED_HOME = 172;
    /**
     * BACK键
     */
    public static final int KEYCOED_BACK = 158;
    /**
     * 菜单键
     */
    public static final int KEYCOED_MENU = 139;
    /**
     * 左
     */
    public static final int KEYCOED_LEFT = 105;
    /**
     * 右
     */
    public static final int KEYCOED_RIGHT = 106;
    /**
     * 上
     */
    public static final int KEYCOED_UP = 103;
    /**
     * 下
     */
    public static final int KEYCOED_DOWN = 108;
    /**
     * 组合键
     */
    public static final int KEYCOED_KEY_COMPOSE = 127;
    // 游戏键盘
    /**
     * 选则按键  摇杆按键 对应游戏手柄 类型 GamePad_SELECT
     */
    public static final int JOYSTICK_SELECT = 1;
    /**
     * 开始按键   对应游戏手柄 类型 GamePad_START
     */
    public static final int JOYSTICK_START = 2;
    /**
     * A按键 对应游戏手柄 类型 GamePad_A
     */
    public static final int JOYSTICK_A = 3;
    /**
     * B按键    对应游戏手柄 类型 GamePad_B
     */
    public static final int JOYSTICK_B = 4;
    /**
     * X按键 对应游戏手柄 类型 GamePad_X
     */
    public static final int JOYSTICK_X = 5;
    /**
     * Y按键 对应游戏手柄 类型 GamePad_Y
     */
    public static final int JOYSTICK_Y = 6;
    /**
     * 左LB按键 对应游戏手柄 类型 GamePad_LB
     */
    public static final int JOYSTICK_LB = 7;
    /**
     * 右RB按键 对应游戏手柄 类型 GamePad_RB
     */
    public static final int JOYSTICK_RB = 8;
    /**
     * 左LT按键   对应游戏手柄 类型 GamePad_LT
     */
    public static final int JOYSTICK_LT = 9;
    /**
     * 右RT按键 对应游戏手柄 类型 GamePad_RT
     */
    public static final int JOYSTICK_RT = 10;
    /**
     * 十字向左按键 对应游戏手柄 类型 GamePad_D_LEFT
     */
    public static final int JOYSTICK_LEFT = 11;
    /**
     * 十字向右按键 对应游戏手柄 类型 GamePad_D_RIGHT
     */
    public static final int JOYSTICK_RIGHT = 12;
    /**
     * 十字向上按键 对应游戏手柄 类型 GamePad_D_UP
     */
    public static final int JOYSTICK_UP = 13;
    /**
     * 十字向下按键    对应游戏手柄 类型 GamePad_D_DOWN
     */
    public static final int JOYSTICK_DOWN = 14;
    /**
     * 左游戏手柄摇杆按钮  对应游戏手柄 类型 GamePad_AXIS_L
     */
    public static final int JOYSTICK_REMOTE_L = 15;
    /**
     * 右游戏手柄摇杆按钮  对应游戏手柄 类型 GamePad_AXIS_R
     */
    public static final int JOYSTICK_REMOTE_R = 16;
    /**
     * 左游戏手柄摇杆滑动
     */
    public static final int JOYSTICK_MOVE_L = 17;
    /**
     * 右游戏手柄摇杆滑动
     */
    public static final int JOYSTICK_MOVE_R = 18;
    /**
     * 游戏手柄摇杆X/Y坐标取值范围
     * ABS_MIN~ABS_MAX
     */
    public static final int ABS_MAX = 127;
    /**
     * Stick axes span -128 to 127, exactly the range of a Java byte. Nothing in this class clamps
     * values to it.
     */
    public static final int ABS_MIN = -128;

    // 游戏手柄按键动作
    public static final int JOYSTICK_ACTION_UP = 0;
    /**
     * JOYSTICK_ACTION_DOWN shares the value 1 with ACTION_DOWN. JOYSTICK_ACTION_UP, however, is 0
     * where ACTION_UP is 2, so the two sets must not be mixed.
     */
    public static final int JOYSTICK_ACTION_DOWN = 1;
}
