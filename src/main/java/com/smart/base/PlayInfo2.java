/*
 * Turns a JSON reply into a description of a play session: instance and session identifiers, the
 * stream endpoints to connect to, and video settings with fallback defaults. parseInfo is the
 * entry point; a reply that has a "code" key goes to parseCodeInfo, which reads it through
 * ConnectionConfig, while any other reply is read field by field in parseInfo itself. After
 * parsing, supportsConnection checks whether the stored endpoints allow a given connection type.
 * When AppHelper.isAutoRetry() is on, parseInfo also fills encodeConfigs with up to three quality
 * presets, taken from appConfigList or derived from the top-level values.
 */
package com.smart.base;

import android.text.TextUtils;
import android.util.Log;

import com.smart.base.config.ConnectionConfig;
import com.smart.base.config.StreamEndpoint;
import com.smart.base.log.SessionInfo;
import com.smart.base.util.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayInfo2 {
    /**
     * Package-private fields are written directly by the static parsers. parseCodeInfo leaves the
     * video settings at these initial values, whereas parseInfo replaces several with its own
     * defaults, e.g. maxFps 30 instead of 20, bitrate 4096 instead of 1024 and gop 45 instead of
     * 150.
     */
    String instanceNo = "";
    String channelId = "";
    int channelNo = 0;
    String sessionId = "";
    String userId = "0";
    int videoQuality = 1;
    int maxFps = 20;
    int minFps = 15;
    int bitrate = 1024;
    int resolutionLevel = 1;
    int encodeType = 1;
    int gop = 150;
    int audioOnly = 1;
    String downloadUrl = "";
    /**
     * Stays -1 until a parser finishes; both parsers set 0, and parseInfo sets -1 again when a
     * JSON field throws, still returning the partly filled object.
     */
    int errorCode = -1;
    int width = 720;
    int height = 1280;
    /**
     * Null after parseCodeInfo, when auto retry is off, or when appConfigList is present but
     * empty; otherwise slot 0 holds the high preset, 1 medium and 2 low, and any slot can be null.
     */
    EncodeConfig[] encodeConfigs = null;
    String relayHost = "";
    int relayPort = 0;
    String gatewayHost = "";
    int gatewayPort = 0;
    /**
     * Null when no endpoint was parsed; parseInfo stores one entry, parseCodeInfo one slot per
     * server, with null slots for null servers.
     */
    StreamAddress[] streamAddresses;
    /**
     * parseInfo sets "p2p" once sessionId has been read; parseCodeInfo never sets it, so it can
     * stay null.
     */
    String connectType;
    private String token;
    /**
     * Used until setCodecs replaces it; parseCodeInfo replaces it with the config's stream
     * strategy list.
     */
    private String[] codecs = {"1", "2", "4"};
    /**
     * parseCodeInfo copies the config's preemption flag here; parseInfo leaves it false.
     */
    private boolean enabled = false;


    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelNo() {
        return channelNo;
    }


    public void setInstanceNo(String instanceNo) {
        this.instanceNo = instanceNo;
    }

    public int getGop() {
        return gop;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getInstanceNo() {
        return instanceNo;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public boolean supportsConnection(String connectType) {
        // Each type has its own requirement: tcpP2P needs a non-empty TCP domain with a positive
        // port, p2p needs WebSocket and UDP domains with positive ports, both checked on the first
        // address only, so a usable second address does not count. gw needs gateway and relay
        // hosts with positive ports, tcp is always accepted, and any other type, null included,
        // gives false.
        boolean supportTcpP2P = "tcpP2P".equals(connectType) || "p2p".equals(connectType);
        if (supportTcpP2P) {
            if (streamAddresses != null && streamAddresses.length > 0) {
                StreamAddress streamAddress = streamAddresses[0];
                if (streamAddress != null) {
                    if (("tcpP2P".equals(connectType) && !TextUtils.isEmpty(streamAddress.tcpDomain)
                            && streamAddress.tcpPort > 0)
                            || ("p2p".equals(connectType) && !TextUtils.isEmpty(streamAddress.webSocketDomain)
                            && streamAddress.webSocketPort > 0 && !TextUtils.isEmpty(streamAddress.udpDomain)
                            && streamAddress.udpPort > 0)) {
                        supportTcpP2P = true;
                        Log.e("PlayInfo", "supportTcpP2P: " + supportTcpP2P);
                        return supportTcpP2P;
                    }
                }
            }
            // Reached when there are no addresses, the first is null, or it lacks the fields the
            // requested type needs.
            supportTcpP2P = false;

        } else if ("gw".equals(connectType)) {
            supportTcpP2P = !TextUtils.isEmpty(gatewayHost) && gatewayPort > 0
                    && !TextUtils.isEmpty(relayHost) && relayPort > 0;
        } else if ("tcp".equals(connectType)) {
            supportTcpP2P = true;
        }

        Log.e("PlayInfo", "supportTcpP2P: " + supportTcpP2P);
        return supportTcpP2P;
    }

    public String getToken() {
        return token;
    }

    public int getAudioOnly() {
        return audioOnly;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public String[] getCodecs() {
        return codecs;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUserId() {
        return userId;
    }

    public EncodeConfig[] getEncodeConfigs() {
        return encodeConfigs;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public String getRelayHost() {
        return relayHost;
    }

    public int getRelayPort() {
        return relayPort;
    }

    public String getGatewayHost() {
        return gatewayHost;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    public String getConnectType() {
        return connectType;
    }

    public StreamAddress[] getStreamAddresses() {
        return streamAddresses;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Builds the result from ConnectionConfig.parseConfig and returns null when that gives null.
     * Unlike parseInfo it keeps the initial video settings, never fills encodeConfigs and never
     * sets connectType.
     */
    private static PlayInfo2 parseCodeInfo(String content) {
        ConnectionConfig connectionConfig = ConnectionConfig.parseConfig(content);
        if (connectionConfig != null) {
            PlayInfo2 playInfo = new PlayInfo2();
            playInfo.setInstanceNo(connectionConfig.getInstanceNo());
            playInfo.setSessionId(connectionConfig.getSessionId());
            playInfo.setToken(connectionConfig.getAppPackage());
            playInfo.setUserId(connectionConfig.getUserId());
            playInfo.setCodecs(connectionConfig.getStreamStrategyList());
            // A null server list counts as zero servers and leaves streamAddresses null.
            int streamCount = connectionConfig.getStreamServers() != null ? connectionConfig.getStreamServers().size() : 0;
            if (streamCount > 0) {
                StreamAddress[] streamAddresses = new StreamAddress[streamCount];
                for (int i = 0; i < streamCount; i++) {
                    StreamEndpoint streamEndpoint = connectionConfig.getStreamServers().get(i);
                    if (streamEndpoint != null) {
                        StreamAddress address = new StreamAddress();
                        address.webSocketDomain = streamEndpoint.getWebSocketDomain();
                        address.webSocketPort = streamEndpoint.getWebSocketPort();
                        address.udpDomain = streamEndpoint.getUdpDomain();
                        address.udpPort = streamEndpoint.getUdpPort();
                        address.tcpDomain = streamEndpoint.getTcpDomain();
                        address.tcpPort = streamEndpoint.getTcpPort();
                        // validate() only records the result in the valid flag; the address is
                        // stored either way.
                        address.validate();

                        streamAddresses[i] = address;
                        // Overwritten on each pass, so channelId and channelNo end up from the
                        // last non-null server, e.g. servers A and B give B's WebSocket domain and
                        // port.
                        playInfo.channelId = streamEndpoint.getWebSocketDomain();
                        playInfo.channelNo = streamEndpoint.getWebSocketPort();
                    }
                }

                playInfo.streamAddresses = streamAddresses;
            }
            playInfo.setEnabled(connectionConfig.isPreemption());
            playInfo.setErrorCode(0);

            return playInfo;
        }

        return null;
    }

    public void setCodecs(String[] codecs) {
        this.codecs = codecs;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getHeight() {
        return height;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMaxFps() {
        return maxFps;
    }

    public int getMinFps() {
        return minFps;
    }

    public static class StreamAddress {
        public int tcpPort = 0;
        public int webSocketPort = 0;
        public int udpPort = 0;
        public String tcpDomain;
        public String webSocketDomain;
        public String udpDomain;
        public boolean valid;

        public boolean validate() {
            // An address is valid with either a WebSocket and UDP pair or a TCP endpoint, each
            // needing non-empty domains and positive ports; e.g. a TCP domain with port 0 and no
            // UDP domain gives false. The flag is reset first so a repeated call reflects the
            // current fields.
            valid = false;
            if ((!TextUtils.isEmpty(webSocketDomain) && !TextUtils.isEmpty(udpDomain)
                    && webSocketPort > 0 && udpPort > 0)
                    || (!TextUtils.isEmpty(tcpDomain)
                    && tcpPort > 0)) {
                valid = true;
            }
            return valid;
        }
    }

    /**
     * Returns null when the text is not a JSON object, when instanceNo is missing or empty, and
     * when streamInfo yields no WebSocket domain or no positive WebSocket port; a JSON error while
     * reading the session or video fields returns the object with errorCode -1 instead.
     */
    public static PlayInfo2 parseInfo(String content) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null)
            return null;
        // The raw text is parsed again by parseCodeInfo, and none of the steps below run for such
        // a reply.
        if (json.has("code"))
            return parseCodeInfo(content);


        PlayInfo2 playInfo = new PlayInfo2();
        playInfo.errorCode = 0;

        String ci = null;
        try {
            // getString throws when the key is absent, so the catch leaves ci null and the method
            // returns null below.
            ci = json.getString("instanceNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(ci))
            return null;
        playInfo.instanceNo = ci;

        if (json.has("resolutionRatio")) {
            try {
                String wh = json.getString("resolutionRatio");
                if (!TextUtils.isEmpty(wh)) {
                    // The value must have two parts around exactly " X ", e.g. "720 X 1280" gives
                    // width 720 and height 1280; a value such as "720x1280" splits into one part
                    // and keeps the defaults.
                    String[] ws = wh.split(" X ");
                    if (ws != null && ws.length == 2) {
                        playInfo.width = Integer.valueOf(ws[0]);
                        playInfo.height = Integer.valueOf(ws[1]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject resultObj = null;
            // Session, user, merchant and stream data may sit under resultInfo or at the top
            // level, while the video settings further down are always read from the top level.
            if (json.has("resultInfo")) {
                resultObj = json.getJSONObject("resultInfo");
            } else {
                resultObj = json;
            }

            // A missing sessionId throws here, skipping everything below, including the stream
            // check, so the object comes back with errorCode -1 rather than null.
            playInfo.sessionId = resultObj.getString("sessionId");
            if (resultObj.has("userId")) {
                playInfo.userId = resultObj.getString("userId");
            } else {
                // A missing userId becomes "-1", unlike the field's initial "0".
                playInfo.userId = "-1";
            }

            if (resultObj.has("merchantInfo")) {
                JSONObject merchantInfo = resultObj.getJSONObject("merchantInfo");
                if (merchantInfo != null && merchantInfo.has("appkey")) {
                    // The app key goes into SessionInfo, which lives outside this object, as a
                    // side effect of parsing.
                    SessionInfo.setAppKey(merchantInfo.getString("appkey"));
                }
            }

            playInfo.connectType = "p2p";
            if (resultObj.has("streamInfo")) {
                JSONObject streamInfo = resultObj.getJSONObject("streamInfo");
                if (streamInfo != null) {
                    StreamAddress address = new StreamAddress();
                    if (streamInfo.has("tcpDomain")) {
                        address.tcpDomain = streamInfo.getString("tcpDomain");
                    }
                    if (streamInfo.has("tcpPort")) {
                        address.tcpPort = streamInfo.getInt("tcpPort");
                    }
                    if (streamInfo.has("udpDomain")) {
                        address.udpDomain = streamInfo.getString("udpDomain");
                    }
                    if (streamInfo.has("udpPort")) {
                        address.udpPort = streamInfo.getInt("udpPort");
                    }
                    if (streamInfo.has("webSocketDomain")) {
                        address.webSocketDomain = streamInfo.getString("webSocketDomain");
                    }
                    if (streamInfo.has("webSocketPort")) {
                        address.webSocketPort = streamInfo.getInt("webSocketPort");
                    }
                    // The address is kept even when validate() fails, and channelId and channelNo
                    // copy its WebSocket domain and port for the check below.
                    address.validate();
                    playInfo.streamAddresses = new StreamAddress[]{address};
                    playInfo.channelId = address.webSocketDomain;
                    playInfo.channelNo = address.webSocketPort;
                }
            }

            // Without streamInfo, or with no WebSocket domain or a port that is not positive, the
            // whole result is dropped, even when TCP fields were present.
            if (TextUtils.isEmpty(playInfo.channelId) || playInfo.channelNo <= 0) {
                return null;
            }

            if (json.has("gameVideoQuality")) {
                playInfo.videoQuality = json.getInt("gameVideoQuality");
            }
            if (json.has("gameTrialTime")) {
                try {
                    Integer.parseInt(json.getString("gameTrialTime"));

                } catch (Exception e) {

                }
            }

            // the download url is read but not stored
            if (json.has("gameDownloadUrl")) {
                json.getString("gameDownloadUrl");
            }

            // Each absent setting takes a default here: 30 and 15 fps, bitrate 4096, encodeType 2,
            // GOP 45 and audio flag 1.
            if (json.has("maxFPS")) {
                playInfo.maxFps = json.getInt("maxFPS");
            } else {
                playInfo.maxFps = 30;
            }
            if (json.has("minFPS")) {
                playInfo.minFps = json.getInt("minFPS");
            } else {
                playInfo.minFps = 15;
            }

            if (json.has("bitrate")) {
                playInfo.bitrate = json.getInt("bitrate");
            } else {
                playInfo.bitrate = 4096;
            }
            if (json.has("resolutionRatio")) {
                playInfo.resolutionLevel = resolutionLevelOf(json.getString("resolutionRatio"));
            } else {
                playInfo.resolutionLevel = 1;
            }

            // the video quality overrides the level derived from the resolution
            playInfo.resolutionLevel = playInfo.videoQuality;

            Log.d("PlayInfo","info.resolutionLevel : " + playInfo.resolutionLevel);

            if (json.has("encodeType")) {
                playInfo.encodeType = json.getInt("encodeType");
            } else {
                playInfo.encodeType = 2;
            }
            if (json.has("GOP")) {
                playInfo.gop = json.getInt("GOP");
            } else {
                playInfo.gop = 45;
            }
            if (json.has("isAudio")) {
                playInfo.audioOnly = json.getInt("isAudio");
            } else {
                playInfo.audioOnly = 1;
            }

            // Presets are built only when AppHelper.isAutoRetry() is on; otherwise encodeConfigs
            // stays null.
            if (AppHelper.isAutoRetry()) {
                if (json.has("appConfigList")) {
                    JSONArray config = json.getJSONArray("appConfigList");
                    if (config != null && config.length() > 0) {
                        int count = config.length();
                        // At least three slots so indexes 0 to 2 can be filled by level; with five
                        // entries there are five slots and slots 3 and 4 stay null.
                        playInfo.encodeConfigs = new EncodeConfig[Math.max(count, 3)];
                        for (int i = 0; i < playInfo.encodeConfigs.length; i++) {
                            playInfo.encodeConfigs[0] = null;
                        }
                        for (int i = 0; i < count; i++) {
                            JSONObject item = config.getJSONObject(i);
                            EncodeConfig encodeConfig = new EncodeConfig();
                            // Each entry must carry all of these keys; a missing one throws,
                            // ending parsing with errorCode -1 and keeping the presets filled so
                            // far.
                            encodeConfig.encodeType = item.getInt("encodeType");
                            encodeConfig.width = item.getInt("width");
                            encodeConfig.height = item.getInt("height");
                            encodeConfig.maxFps = item.getInt("maxFPS");
                            encodeConfig.minFps = item.getInt("minFPS");
                            encodeConfig.bitrate = item.getInt("bitrate");
                            encodeConfig.gop = item.getInt("GOP");
                            String level = item.getString("level");
                            if (level != null) {
                                // The level picks the slot: high goes to 0, medium to 1 and low to
                                // 2, with videoQuality 1, 2 or 3; an entry with any other level is
                                // dropped, and a later entry with the same level replaces an
                                // earlier one.
                                if ("high".equals(level.trim())) {
                                    encodeConfig.resolutionLevel = 0;
                                    encodeConfig.videoQuality = 1;
                                    playInfo.encodeConfigs[0] = encodeConfig;
                                } else if ("medium".equals(level.trim())) {
                                    encodeConfig.resolutionLevel = 1;
                                    encodeConfig.videoQuality = 2;
                                    playInfo.encodeConfigs[1] = encodeConfig;
                                } else if ("low".equals(level.trim())) {
                                    encodeConfig.resolutionLevel = 2;
                                    encodeConfig.videoQuality = 3;
                                    playInfo.encodeConfigs[2] = encodeConfig;
                                }
                            }
                            encodeConfig.resolutionLevel = 0;
                        }
                    }
                } else {
                    // Without appConfigList, three presets are derived from the top-level values
                    // and differ only in bitrate 4096, 2048 and 1023, resolutionLevel 0 to 2 and
                    // videoQuality 1 to 3.
                    for (int i = 0; i < 3; i++) {
                        EncodeConfig encodeConfig = new EncodeConfig();
                        encodeConfig.encodeType = playInfo.encodeType;
                        encodeConfig.width = playInfo.width;
                        encodeConfig.height = playInfo.height;
                        encodeConfig.maxFps = playInfo.maxFps;
                        encodeConfig.minFps = playInfo.minFps;
                        encodeConfig.gop = playInfo.gop;
                        if (i == 0) {
                            encodeConfig.resolutionLevel = 0;
                            encodeConfig.bitrate = 4096;
                            encodeConfig.videoQuality = 1;
                        } else if (i == 1) {
                            encodeConfig.resolutionLevel = 1;
                            encodeConfig.bitrate = 2048;
                            encodeConfig.videoQuality = 2;
                        } else if (i == 2) {
                            encodeConfig.resolutionLevel = 2;
                            encodeConfig.bitrate = 1023;
                            encodeConfig.videoQuality = 3;
                        }
                        // The array is created on the first pass, so all three presets land in one
                        // array of three.
                        if (playInfo.encodeConfigs == null) {
                            playInfo.encodeConfigs = new EncodeConfig[3];
                        }
                        playInfo.encodeConfigs[i] = encodeConfig;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            playInfo.errorCode = -1;
            e.toString();
        }
        return playInfo;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public void setEncodeConfigs(EncodeConfig[] encodeConfigs) {
        this.encodeConfigs = encodeConfigs;
    }

    /**
     * Maps the four known "W X H" strings, compared ignoring case, to levels 1 to 4; an empty or
     * unknown string gives 3, the same as "368 X 656".
     */
    private static int resolutionLevelOf(String res) {
        if (TextUtils.isEmpty(res)) {
            return 3;
        }

        if ("720 X 1280".equalsIgnoreCase(res)) {
            return 1;
        } else if ("480 X 864".equalsIgnoreCase(res)) {
            return 2;
        } else if ("368 X 656".equalsIgnoreCase(res)) {
            return 3;
        } else if ("288 X 512".equalsIgnoreCase(res)) {
            return 4;
        }

        return 3;
    }

    /**
     * One encoding preset; getFps returns maxFps and getProfile returns videoQuality.
     */
    public static class EncodeConfig {
        public int encodeType = 2;
        public int width = 720;
        public int height = 1280;

        public int maxFps = 30;
        public int minFps = 15;

        public int bitrate = 2048;
        public int gop = 150;
        public int resolutionLevel = 0;
        public int videoQuality = 0;

        public int maxDelay = 0;
        public int minDelay = 0;

        public int maxPercent = 0;
        public int minPercent = 0;

        public void setEncodeType(int type) {
            encodeType = type;
        }

        public int getEncodeType() {
            return encodeType;
        }

        public int getGop() {
            return gop;
        }

        public int getHeight() {
            return height;
        }

        public int getMaxDelay() {
            return maxDelay;
        }

        public int getMaxFps() {
            return maxFps;
        }

        public int getFps() {
            return maxFps;
        }

        public int getMinFps() {
            return minFps;
        }

        public int getProfile() {
            return videoQuality;
        }

        public int getMaxPercent() {
            return maxPercent;
        }

        public int getResolutionLevel() {
            return resolutionLevel;
        }

        public int getVideoQuality() {
            return videoQuality;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Compares every field except minFps and the delay and percent values, so two presets
         * differing only in minFps are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EncodeConfig)) {
                return false;
            }

            EncodeConfig encodeConfig = (EncodeConfig) obj;
            if (encodeConfig.width == width && encodeConfig.height == height && encodeConfig.maxFps == maxFps
                    && encodeConfig.bitrate == bitrate && encodeConfig.gop == gop
                    && encodeConfig.videoQuality == videoQuality && encodeConfig.resolutionLevel == resolutionLevel
                    && encodeConfig.encodeType == encodeType) {
                return true;
            }
            return false;
        }

        public int getBitrate() {
            return bitrate;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            // Lists every field except maxPercent and minPercent.
            return String.format("encodetype: %d, width: %d, height: %d, maxfps: %d, minfps: %d, bitrate: %d, gop: %d, resolutionLevel: %d, " +
                            "videoQuality: %d, maxDelay: %d, minDelay: %d", encodeType, width, height, maxFps,
                    minFps, bitrate, gop, resolutionLevel, videoQuality, maxDelay, minDelay);
        }
    }
}
