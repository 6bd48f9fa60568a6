package com.ixrevo.proxysdk;

/**
 * <p>
 * 虚拟设备SDK访问代理代理接口，所有虚拟设备的子接口，都要继承这个接口
 * </p>
 */
public interface ProxyInterface {


}
