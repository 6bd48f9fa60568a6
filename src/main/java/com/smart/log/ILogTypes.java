/*
 * Gives each log category a numeric id and a matching tag string. SmartLog pairs these in its
 * lookup table, so a category can be switched on by number and printed under its name.
 */
package com.smart.log;

public interface ILogTypes extends ILogLevel {

    /**
     * Category ids start at 7, after the severity values 1 to 6 inherited from ILogLevel, so the
     * two ranges never share a value.
     */
    int LOG_NEW_PHONE_PARAMS = 7;
    String S_LOG_NEW_PHONE_PARAMS = "NewPhoneParams";

    int LOG_JOYSTICK_RAW = 8;
    String S_LOG_JOYSTICK_RAW = "JoyStickRaw";
    int LOG_REMOTE_CONTROL = 9;
    String S_LOG_REMOTE_CONTROL = "RemoteControl";
    int LOG_FORCE_PORTRAIT = 10;
    String S_LOG_FORCE_PORTRAIT = "ForcePortrait";
    int LOG_SEND_SENSOR= 11;
    String S_LOG_SEND_SENSOR = "SendSensor";
    int LOG_SEND_AV = 12;
    String S_LOG_SEND_AV = "SendAV";
    int LOG_CUT_YUV = 13;
    String S_LOG_CUT_YUV = "CutYuv";
    int LOG_NO_OPS_TIMEOUT = 14;
    String S_LOG_NO_OPS_TIMEOUT = "NoOpsTimeOut";
    // 加载so库部分Log
    int LOG_LOAD_SO = 15;
    String S_LOG_LOAD_SO = "LoadSo";
    int LOG_MOUSE_ROLLER = 16;
    String S_LOG_MOUSE_ROLLER = "MouseRoller";
    String S_LOG_TOUCH_HANDLER = "TouchHandler";
    int LOG_TOUCH_HANDLER = 17;
    String S_LOG_NETWORK = "Network";
    int LOG_NETWORK = 18;
    int LOG_GLSURFACE_DIRECTION = 19;
    String S_LOG_GLSURFACE_DIRECTION = "GLSurfaceDirection";
    int LOG_SCREEN_DIRECTION = 20;
    String S_LOG_SCREEN_DIRECTION = "ScreenDirection";
    String S_LOG_SOFT_DECODE = "SoftDecode";
    int LOG_SOFT_DECODE = 21;
    String S_LOG_WEBSOCKET = "WebSocket";
    int LOG_WEBSOCKET = 22;

}
