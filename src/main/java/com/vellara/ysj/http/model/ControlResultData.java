package com.vellara.ysj.http.model;

/**
 *  description : 连接结果（ConnectData 的字段，客户端不读取其内容）
 */
public class ControlResultData {
}
