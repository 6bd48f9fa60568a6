package com.smart.videorender.webrtc.drawer;

import org.webrtc.GlRectDrawer;

/**
 * The frame drawer WebRtcClient2 initialises the renderer with: org.webrtc's GlRectDrawer.
 */
public class d extends GlRectDrawer {
}
