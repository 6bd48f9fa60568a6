package com.smart.videorender.webrtc.drawer;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

/**
 * org.webrtc.SurfaceViewRenderer under the obfuscated names the SDK calls.
 */
public class SurfaceViewRenderer extends org.webrtc.SurfaceViewRenderer {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(EglBase.Context sharedContext, RendererCommon.RendererEvents events, int[] configAttributes,
                  RendererCommon.GlDrawer drawer) {
        init(sharedContext, events, configAttributes, drawer);
    }

    public void a() {
        release();
    }
}
