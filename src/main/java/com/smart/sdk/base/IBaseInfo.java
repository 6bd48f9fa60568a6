/*
 * Shared int constants: log levels 1 to 6, sensor type codes, and codes that tag H.264 and AAC
 * frames. Implementing or referencing classes read them as plain ints.
 */
package com.smart.sdk.base;

public interface IBaseInfo {
    int LOG_DEFAULT = 0x1;				//默认
    int LOG_VERBOSE = 0x2;				//详细
    int LOG_DEBUG = 0x3;				//调试
    int LOG_INFO = 0x4;					//信息
    int LOG_WARN = 0x5;					//警告
    int LOG_ERROR = 0x6;				//错误

    /**
     * The sensor codes run from 0xC7 to 0xd9 with gaps: 0xC8 and 0xd2 are not assigned. Pressure
     * (0xd8) is numerically below compass (0xd9) even though it is listed after it.
     */
    int SENSOR_TYPE_FRONT_VIDEO = 0xC7;     //前置摄像头
    int SENSOR_TYPE_LOCATION = 0xC9;		//位置
    int SENSOR_TYPE_ACCELEROMETER = 0xca;	//加速
    int SENSOR_TYPE_ALTIMETER = 0xcb;		//高度计
    int SENSOR_TYPE_GYRO = 0xcc;			//陀螺仪
    int SENSOR_TYPE_MAGNETOMETER = 0xcd;	//磁强计
    int SENSOR_TYPE_PEDOMETER = 0xce;		//计步器
    int SENSOR_TYPE_PROXIMITY = 0xcf;		//临近
    int SENSOR_TYPE_AMBIENT_LIGHT = 0xd0;	//环境光
    int SENSOR_TYPE_TEMPERATURE = 0xd1;		//温度
    int SENSOR_TYPE_AUDIO = 0xd3;			//录音
    int SENSOR_TYPE_BACK_VIDEO = 0xd4;      //后置摄像头
    int SENSOR_TYPE_GRAVITY = 0xd5;       	//重力计
    int SENSOR_TYPE_PICTURE = 0xd6;			//相册图片
    int SENSOR_TYPE_STEP_DETECTOR = 0xd7;	//阶跃
    int SENSOR_TYPE_COMPASS = 0xd9;			//指南针
    int SENSOR_TYPE_PRESSURE = 0xd8;		//压力

    /**
     * Video and audio frame kinds both start at 0, so a frame code only has meaning together with
     * its media type.
     */
    int VIDEO_ENCODEC_H264_SPS_FRAME = 0x0;
    int VIDEO_ENCODEC_H264_PPS_FRAME = 0x1;
    int VIDEO_ENCODEC_H264_I_FRAME = 0x2;
    int VIDEO_ENCODEC_H264_P_FRAME = 0x3;


    int AUDIO_ENCODEC_AAC_SPECIAL_FRAME = 0x0;
    int AUDIO_ENCODEC_AAC_ORDINARY_FRAME = 0x1;
}
