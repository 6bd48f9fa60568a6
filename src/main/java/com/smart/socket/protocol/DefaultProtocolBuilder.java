package com.smart.socket.protocol;

import android.util.Log;

import com.google.flatbuffers.FlatBufferBuilder;
import com.smart.socket.driver.ProtocolBuilder;
import com.smart.socket.packet.PacketEncoder;
import com.smart.socket.error.SdkErrorCode;
import com.smart.socket.error.SdkException;
import com.smart.socket.schema.AlertBuilder;
import com.smart.socket.schema.FlagBuilder;
import com.smart.socket.schema.FloatBlockWriter;
import com.smart.socket.schema.FloatTripleWriter;
import com.smart.socket.schema.ItemBuilder;
import com.smart.socket.schema.LongStringTable;
import com.smart.socket.schema.MeasureWriter;
import com.smart.socket.schema.MetricBuilder;
import com.smart.socket.schema.MixedWriter;
import com.smart.socket.schema.NamedTable;
import com.smart.socket.schema.ProbeWriter;
import com.smart.socket.schema.ProfileBuilder;
import com.smart.socket.schema.QuadWriter;
import com.smart.socket.schema.QuintWriter;
import com.smart.socket.schema.RecordBuilder;
import com.smart.socket.schema.SampleWriter;
import com.smart.socket.schema.SensorBuilder;
import com.smart.socket.schema.StructWriter;
import com.smart.socket.schema.TripleWriter;
import com.smart.socket.schema.ByteIntWriter;
import com.smart.socket.schema.PairWriter;

public class DefaultProtocolBuilder implements ProtocolBuilder {

    private Long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * 查询实例
     *
     * @param instanceId 实例ID
     * @param sessionId  会话ID
     * @return
     */
    @Override
    public byte[] encodeQuery(String instanceId, String sessionId) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = AlertBuilder.createAlert(builder, builder.createString(instanceId), builder.createString(sessionId), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(1004, body);
    }

    /**
     * 系统开始推流，更新实例
     *
     * @param instanceId
     * @param sessionId
     * @return
     */
    @Override
    public byte[] encodeUpdate(String instanceId, String sessionId) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = ProbeWriter.create(builder, builder.createString(instanceId), builder.createString(sessionId), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        //3000,协议标识
        return PacketEncoder.encode(3000, body);
    }

    /**
     * 结束实例
     *
     * @param instanceId
     * @param sessionId
     * @return
     */
    @Override
    public byte[] encodeDelete(String instanceId, String sessionId) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = RecordBuilder.createRecord(builder, builder.createString(instanceId), builder.createString(sessionId), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(1006, body);
    }

    /**
     * 设置视频流Channel信息
     *
     * @param streamId       流ID
     * @param streamUrl      流 App/SteamID，例如live/stream_12345678
     * @param streamType     码流类型，1主码流，2子码流1，3子码流2……32子码流30，其它错误
     * @param channelAddress Web客户端显示的Channel通道信息
     * @param channelState   通道状态，0正常，其它错误
     * @param channelData    Channel具体信息
     * @param channelType    Channel通道类型
     * @return
     */
    @Override
    public byte[] encodeChannelInfo(String streamId, String streamUrl, String streamType, int channelAddress, int channelState, String channelData, int channelType) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = SensorBuilder.createSensor(builder, builder.createString(streamId), builder.createString(streamUrl), builder.createString(streamType), channelAddress, channelState, builder.createString(channelData), channelType, timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(1000, body);
    }

    /**
     * 视频流参数设置
     *
     * @param videoWidth     视频宽度
     * @param videoHigh      视频高度
     * @param videoBps       视频码率
     * @param audioBps       音频码率
     * @param volume         音频音量，只支持立体声
     * @param screenInfo     屏幕相关状态信息，参照位定义
     * @param rotation       视频旋转方向
     * @param surfaceHandler 视频窗口句柄
     * @param deviceId       代理设备ID
     * @param sdkVersion     SDK版本信息
     * @param packageName    应用包名
     * @return
     */
    @Override
    public byte[] encodeVideoParams(int videoWidth, int videoHigh, int videoBps, int audioBps, int volume, int screenInfo, int rotation, int surfaceHandler, String deviceId, String sdkVersion, String packageName) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = ProfileBuilder.createProfile(builder, videoWidth, videoHigh, videoBps, audioBps, volume, screenInfo, rotation, surfaceHandler, builder.createString(deviceId), builder.createString(sdkVersion), builder.createString(packageName), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(1002, body);
    }

    /**
     * 统计视频流数据
     *
     * @param recvDuration   数据接收帧率
     * @param realDuration   实际播放帧率
     * @param minDelay       所有播放的数据中，最小延时毫秒数
     * @param maxDelay       所有播放的数据中，最大延时毫秒数
     * @param id             会话ID
     * @return
     */
    @Override
    public byte[] encodeStream(int recvDuration, int realDuration, int minDelay, int maxDelay, String id) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = MetricBuilder.createMetric(builder, recvDuration, realDuration, minDelay, maxDelay, builder.createString(id), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2002, body);
    }

    /**
     * 注册
     *
     * @param userId   用户ID
     * @param userName 用户名
     * @param grant    访问粒度
     * @param role     访问角色
     * @param pass     密码，密文计算方式为SHA256(明文密码+密码盐)+密码盐
     * @return
     */
    @Override
    public byte[] encodeRegistration(String userId, String userName, int grant, int role, String pass) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = ItemBuilder.createItem(builder, builder.createString(userId), builder.createString(userName), grant, role, builder.createString(pass), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(1008, body);
    }

    /**
     * 登录
     *
     * @param userName 用户名
     * @param pass     密码，密文计算方式为SHA256(明文密码+密码盐)+密码盐
     * @param validate 验证码
     * @return
     */
    @Override
    public byte[] encodeLogin(String userName, String pass, String validate) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = NamedTable.create(builder, builder.createString(userName), builder.createString(pass), builder.createString(validate), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2007, body);
    }

    /**
     * 屏幕坐标转换
     *
     * @param screenX 主屏幕点击的横坐标
     * @param screenY 主屏幕点击的纵坐标
     * @return
     */
    @Override
    public byte[] encodePair(String screenX, String screenY) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = MeasureWriter.create(builder, builder.createString(screenX), builder.createString(screenY), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3002, body);
    }

    /**
     * 键盘事件
     *
     * @param func 键值
     * @param t    1:抬起，0：按下
     * @return
     */
    @Override
    public byte[] encodeFlagged(String func, boolean t, String value1) throws SdkException {
        int funcInt = 0;
        try {
            funcInt = Integer.parseInt(func);
        } catch (NumberFormatException e) {
            throw new SdkException(SdkErrorCode.PROTOCOL_KEYBOARD_KEY_ERR);
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = MixedWriter.create(builder, (byte) funcInt, t, builder.createString(value1), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3003, body);
    }

    /**
     * 触摸事件
     *
     * @param type  事件类型：1手指抬起, 2手指按下, 3手指滑动ACTION_DOWN ACTION_UP ACTION_MOVE
     * @param count 触点数量
     * @param posX  横坐标，百分比 * 10000后的值，范围：0-10000
     * @param posY  纵坐标，百分比 * 10000后的值，范围：0-10000
     * @return
     */
    @Override
    public byte[] encodeSamples(int type, int count, int[] posX, int[] posY, String id) {
        Log.d("WriteJLangObj", "Write Touch params:session=" + id + ",type=" + type + ",count=" + count + ",x-0=" + posX[0] + ",y-0=" + posY[0]);
        FlatBufferBuilder builder = new FlatBufferBuilder();
        ByteIntWriter.addForceIntSlot8(builder, count);
        for (int i = count - 1; i >= 0; i--) {
            StructWriter.create(builder, posX[i], posY[i]);
        }
        int root = ByteIntWriter.create(builder, (byte) type, builder.endVector(), builder.createString(id), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3007, body);
    }

    /**
     * @param rotation
     * @param translateX  水平方向的位移 X 取值范围为[0,1](以手机屏幕为坐标系)
     * @param translateY  垂直方向的位移 Y 取值范围为[0,1](以手机屏幕为坐标系)
     * @param scaleX      水平方向的缩放比例 X (例如 -0.5, -1, 1, 2 等等)
     * @param scaleY      垂直方向的缩放比例 Y (例如 -0.5, -1, 1, 2 等等)
     * @param alpha       透明度（暂不支持请填写 0）
     * @param customData  包含一个布尔型、三个整型和一个字符串型的自定义值
     * @param canvasWidth 安卓App的Canvas宽度
     * @param id
     * @return
     */
    @Override
    public byte[] encodeTransform(float rotation, float translateX, float translateY, float scaleX, float scaleY, float alpha, float customData, float canvasWidth, String id) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = FloatBlockWriter.create(builder, rotation, translateX, translateY, scaleX, scaleY, alpha, customData, canvasWidth, builder.createString(id), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3009, body);
    }

    /**
     * @param isFullScreen 1全屏，0非全屏
     * @param isOrientate  1方向，0非方向
     * @return
     */
    @Override
    public byte[] encodeFlags(boolean isFullScreen, boolean isOrientate, String id) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = FlagBuilder.createFlag(builder, isFullScreen, isOrientate, builder.createString(id), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2004, body);
    }

    /**
     * 测试连通性
     *
     * @param ping_n 心跳序号，收发方收到后应原样返回
     * @return
     */
    @Override
    public byte[] encodeTimestamped(long ping_n, String id) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = LongStringTable.create(builder, ping_n, builder.createString(id), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2009, body);
    }

    /**
     * @param cmd       DeviceCommand定义了流程图范围内的控制指令
     * @param request   未办理:0，已办理：1
     * @param errorInfo 备注错误信息
     * @param arg1      保留字段
     * @return
     */
    @Override
    public byte[] encodeCommand(int cmd, String arg1, int request, String errorInfo) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int arg = 0;
        if (arg1 == null || arg1.equals("")) {
            arg = 0;
        } else {
            arg = builder.createString(arg1);
        }
        int root = QuintWriter.create(builder, cmd, arg, request, builder.createString(errorInfo), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2010, body);
    }

    /**
     * @param sampleRate DeviceCommand定义了流程图范围内的控制指令
     * @param profile    未办理:0，已办理：1
     * @param channel    未办理:0，已办理：1
     * @return
     */
    @Override
    public byte[] encodeOption(int sampleRate, int profile, int channel) {
        FlatBufferBuilder builder = new FlatBufferBuilder();

        int root = TripleWriter.create(builder, sampleRate, profile, channel);
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3010, body);
    }

    /**
     * 唤醒画面
     *
     * @param imageType  画面类型,
     * @param imageSeq   画面序号
     * @param imageCount 画面数量
     * @param user_jdata 画面二进制数据
     * @return
     */
    @Override
    public byte[] encodeFrame(int imageType, int imageSeq, int imageCount, byte[] user_jdata) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int user_j_int = builder.createByteVector(user_jdata);
        int root = QuadWriter.create(builder, imageType, imageSeq, imageCount, user_j_int);
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3012, body);
    }

    /**
     * 直接封装已编码的数据
     *
     * @param order       协议标识
     * @param device_info 数据
     * @return
     */
    @Override
    public byte[] encodeBinary(int order, byte[] device_info) {
        return PacketEncoder.encode(order, device_info);
    }

    /**
     * 传感器数据
     *
     * @param device_info 设备ID或序列号
     * @return
     */
    @Override
    public byte[] encodeSensor(int order, float sensor1, float sensor2, float sensor3, String device_info) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = FloatTripleWriter.create(builder, order, sensor1, sensor2, sensor3);
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(3008, body);
    }

    /**
     * 画布尺寸
     *
     * @param width  画布宽
     * @param height 画布高
     * @return
     */
    @Override
    public byte[] encodeHeader(int width, int height) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = SampleWriter.create(builder, width, height, timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2012, body);
    }

    /**
     * 发送文本消息
     *
     * @param text
     * @return
     */
    @Override
    public byte[] encodeText(int version, String text) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int root = PairWriter.create(builder, version, builder.createString(text), timestamp());
        builder.finish(root);
        byte[] body = builder.sizedByteArray();
        return PacketEncoder.encode(2014, body);
    }
}
