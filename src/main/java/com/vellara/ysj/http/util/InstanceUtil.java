package com.vellara.ysj.http.util;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.http.api.ActivationCodeAddApi;
import com.vellara.ysj.http.api.ActivationCodeRenewApi;
import com.vellara.ysj.http.api.ActivationCodeRenewListApi;
import com.vellara.ysj.http.api.GroupInstanceListApi;
import com.vellara.ysj.http.api.InstanceCancelShareApi;
import com.vellara.ysj.http.api.InstanceChangeDeviceApi;
import com.vellara.ysj.http.api.InstanceNewDeviceApi;
import com.vellara.ysj.http.api.InstanceRebootApi;
import com.vellara.ysj.http.api.InstanceRenameApi;
import com.vellara.ysj.http.api.InstanceResetApi;
import com.vellara.ysj.http.api.InstanceRootApi;
import com.vellara.ysj.http.api.InstanceScreenShotApi;
import com.vellara.ysj.http.api.InstanceShareApi;
import com.vellara.ysj.http.api.InstanceTransferApi;
import com.vellara.ysj.http.api.UploadFileToInstanceApi;
import com.vellara.ysj.http.model.ActivationCodeDetailData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.ScreenInstance;

import java.util.List;

/**
 *  description : 云手机实例操作
 */
public final class InstanceUtil {

    /**
     * 实例列表，pageNum / pageSize 为 0 时取全部，groupId 为 0 时取全部分组
     */
    public static void getInstanceList(LifecycleOwner owner, int pageNum, int pageSize, int groupId,
                                       HttpCallback<InstanceListBean> callback) {
        EasyHttp.get(owner)
                .api(new GroupInstanceListApi()
                        .setGroupId(groupId)
                        .setPageNum(pageNum)
                        .setPageSize(pageSize))
                .request(callback);
    }

    public static void rebootInstances(LifecycleOwner owner, List<InstanceChannelData> instances,
                                       HttpCallback<HttpData<List<RebootBean>>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceRebootApi().setInstances(instances))
                .request(callback);
    }

    public static void rootInstances(LifecycleOwner owner, List<InstanceChannelData> instances,
                                     HttpCallback<HttpData<List<RebootBean>>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceRootApi().setInstances(instances))
                .request(callback);
    }

    public static void resetInstances(LifecycleOwner owner, List<InstanceChannelData> instances,
                                      HttpCallback<HttpData<List<ResetBean>>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceResetApi().setInstances(instances))
                .request(callback);
    }

    public static void renameInstances(LifecycleOwner owner, List<InstanceChannelData> instances, String name,
                                       HttpCallback<RenameBean> callback) {
        EasyHttp.post(owner)
                .api(new InstanceRenameApi().setInstances(instances).setName(name))
                .request(callback);
    }

    public static void newDevice(LifecycleOwner owner, List<InstanceChannelData> instances, String model, String brand,
                                 HttpCallback<HttpData<String>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceNewDeviceApi().setInstances(instances).setModel(model).setBrand(brand))
                .request(callback);
    }

    public static void changeDevice(LifecycleOwner owner, List<InstanceChannelData> instances,
                                    HttpCallback<HttpData<Void>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceChangeDeviceApi().setInstances(instances))
                .request(callback);
    }

    public static void screenShotInstances(LifecycleOwner owner, List<InstanceChannelData> instances, int quality,
                                           int scale, String type, int intervalTime, int expireTime,
                                           HttpCallback<HttpData<List<ScreenInstance>>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceScreenShotApi()
                        .setInstances(instances)
                        .setQuality(quality)
                        .setScale(scale)
                        .setScreenshotType(type)
                        .setIntervalTime(intervalTime)
                        .setExpireTime(expireTime))
                .request(callback);
    }

    public static void cancelShareDevice(LifecycleOwner owner, InstanceChannelData instance,
                                         HttpCallback<HttpData<Void>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceCancelShareApi().setInstance(instance))
                .request(callback);
    }

    /**
     * 授权（分享）云手机
     *
     * @param durationType 2 小时 3 天
     * @param allTime      1 授权到到期为止
     */
    public static void shareDevice(LifecycleOwner owner, List<InstanceChannelData> instances, String phoneNumber,
                                   String durationType, String duration, String allTime,
                                   HttpCallback<HttpData<Void>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceShareApi()
                        .setInstances(instances)
                        .setPhoneNumber(phoneNumber)
                        .setDurationType(durationType)
                        .setDuration(Integer.parseInt(duration))
                        .setDeviceAuthType(allTime))
                .request(callback);
    }

    public static void transferDevice(LifecycleOwner owner, List<InstanceChannelData> instances, String phoneNumber,
                                      String code, HttpCallback<HttpData<Void>> callback) {
        EasyHttp.post(owner)
                .api(new InstanceTransferApi().setInstances(instances).setPhoneNumber(phoneNumber).setCode(code))
                .request(callback);
    }

    public static void uploadFile(LifecycleOwner owner, List<InstanceChannelData> instances, String fileUrl,
                                  String fileName, String objectName, String sign, long fileSize,
                                  HttpCallback<HttpData<UploadBean>> callback) {
        EasyHttp.post(owner)
                .api(new UploadFileToInstanceApi()
                        .setInstances(instances)
                        .setFileUrl(fileUrl)
                        .setFileName(fileName)
                        .setObjectName(objectName)
                        .setSign(sign)
                        .setFileSize(fileSize))
                .request(callback);
    }

    public static void activationCodeAdd(LifecycleOwner owner, List<String> activationCodes,
                                         HttpCallback<HttpData<ActivationBean>> callback) {
        EasyHttp.post(owner)
                .api(new ActivationCodeAddApi().setActivationCodes(activationCodes))
                .request(callback);
    }

    public static void activationCodeRenew(LifecycleOwner owner, InstanceChannelData instance,
                                           List<String> activationCodes,
                                           HttpCallback<HttpData<ActivationBean>> callback) {
        EasyHttp.post(owner)
                .api(new ActivationCodeRenewApi().setInstance(instance).setActivationCodes(activationCodes))
                .request(callback);
    }

    public static void activationCodeRenewList(LifecycleOwner owner, ActivationCodeRenewListApi api,
                                               HttpCallback<HttpData<ActivationBean>> callback) {
        EasyHttp.post(owner)
                .api(api)
                .request(callback);
    }

    public final static class InstanceListBean extends HttpData<Void> {
        private int total;
        private List<InstanceData> rows;

        public int getTotal() {
            return total;
        }

        public List<InstanceData> getRows() {
            return rows;
        }
    }

    public final static class RenameBean extends HttpData<Void> {
    }

    public final static class RebootBean {
    }

    public final static class ResetBean {
    }

    public final static class UploadBean {
    }

    public final static class ActivationBean {
        private int successTotal;
        private int failTotal;
        private List<ActivationCodeDetailData> failDetails;

        public int getSuccessTotal() {
            return successTotal;
        }

        public int getFailTotal() {
            return failTotal;
        }

        public List<ActivationCodeDetailData> getFailDetails() {
            return failDetails;
        }
    }
}
