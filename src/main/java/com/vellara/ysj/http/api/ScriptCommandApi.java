/*
 * Runs a script text on the listed instances through the command endpoint.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 脚本命令API
 */
public class ScriptCommandApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/script";
    }

    private List<InstanceChannelData> instances;

    private String scriptText;

    /**
     * Named setCommand, but it stores into scriptText, so the text is carried under the scriptText
     * field name.
     */
    public ScriptCommandApi setCommand(String scriptText){
        this.scriptText = scriptText;
        return this;
    }

    public ScriptCommandApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }
}
