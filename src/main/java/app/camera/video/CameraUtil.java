package app.camera.video;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * 选择采集用的摄像头（前置或后置），结果缓存到reset
 */
public class CameraUtil {
    private static String cameraId;

    public static synchronized String selectCamera(CameraManager manager, boolean front) throws CameraAccessException {
        if (cameraId == null) {
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == (front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null && ids.length > 0) {
                cameraId = ids[0];
            }
        }
        return cameraId;
    }

    public static synchronized void reset() {
        cameraId = null;
    }
}
