package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 消息中心
 */
public final class GetMessageCenterApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/message/list";
    }

    public final static class Bean {

        private String createTime;
        /** 消息内容（HTML） */
        private String msgContent;
        /** 0 公告 1 活动 2 设备 */
        private String msgType;
        /** 未读数 */
        private String msgFlag;

        public String getCreateTime() {
            return createTime;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getMsgFlag() {
            return msgFlag;
        }
    }
}
