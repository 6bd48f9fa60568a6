/*
 * Subclass of CoreSdk whose only added behaviour is defaulting the autoCheckH265 control item to
 * true before delegating preload.
 */
package com.nortetec.commonplaysdk;

import android.app.Activity;
import android.app.Application;

import com.nortetec.coresdk.CoreSdk;

import java.util.HashMap;

public class PlayMCISdkManagerV2 extends CoreSdk {

    public PlayMCISdkManagerV2(Activity activity) {
        super(activity);
    }

    /**
     * 预加载(创建线程池, 创建默认配置期间时间较长，需提前创建)
     * 未设置autoCheckH265时默认开启
     */
    public static void preLoad(Application context, HashMap<String, Object> controlItems) {
        if (controlItems != null) {
            // An explicit value, even false, is kept. A null map is passed to CoreSdk unchanged.
            if (!controlItems.containsKey("autoCheckH265")) {
                controlItems.put("autoCheckH265", true);
            }
        }
        CoreSdk.preLoad(context, controlItems);
    }
}
