package com.nortetec.base;

/**
 * Subclasses define sensor sending and the meaning of its result.
 */
public abstract class BasePlaySdkManager {

    /**
     * 传感器数据发送
     *
     * @param sensorType 传感器类型
     * @param value      传感器数值
     */
    public abstract int sendSensorData(int sensorType, float value);
}
