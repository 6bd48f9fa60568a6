package com.baidu.armvm.log;

/** The SDK's log types: those of com.smart.log. */
public interface ILogTypes extends com.smart.log.ILogTypes {
}
