package com.baidu.armvm.log;

import com.smart.log.SmartLog;

/** The SDK's log: the same log as com.smart.log.SmartLog. */
public class SWLog extends SmartLog {
}
