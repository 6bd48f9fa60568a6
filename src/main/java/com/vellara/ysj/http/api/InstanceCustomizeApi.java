/*
 * Sends the editable attributes of one instance, identified by its code, to the instance base
 * path. The reply is mapped into Bean, which holds only a numeric code and a message.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 定制实例API
 */
public class InstanceCustomizeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance";
    }

    /** 实例编号 **/
    private String instanceCode;
    /** 实例名称 **/
    private String name;
    /**
     * A primitive int, so it holds 0 when setOrderNum is never called.
     */
    private int orderNum;
    /** 注释 **/
    private String desc;

    public InstanceCustomizeApi setInstanceCode(String instanceCode){
        this.instanceCode = instanceCode;
        return this;
    }

    public InstanceCustomizeApi setName(String name){
        this.name = name;
        return this;
    }

    public InstanceCustomizeApi setOrderNum(int orderNum){
        this.orderNum = orderNum;
        return this;
    }

    public InstanceCustomizeApi setDesc(String desc){
        this.desc = desc;
        return this;
    }


    /**
     * Unlike the paged replies, this Bean does not extend HttpData and declares code and msg
     * itself; neither has a setter.
     */
    public final static class Bean {

        private int code;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }
    }
}
