/*
 * Keeps the camera state that CameraController shares across threads as static fields: an internal
 * device state, an outside-facing state, the last state requested by callers, and the switching
 * flag set by pause. Only the internal-state accessors are synchronized. The setters for internal
 * and outside state also log through CameraController.
 */
package app.camera;

public class CameraState {

    private static volatile boolean switching;

    /// 0 初始化/未使用 1 空闲可用 2 使用中 3 不可用-fatal 4 正在进行关闭操作 5 关闭但未开启新设备操作
    private static int internalState;
    private static int outVideoState;  //外部状态

    private static int requestedState;   //外部请求状态

    /**
     * Sets the internal and outside states to 1 but leaves requestedState and switching untouched.
     */
    public static void reset(){
        internalState = 1;
        outVideoState = 1;
    }

    public static int getOutVideoState() {
        return outVideoState;
    }

    public static synchronized void setInternalState(int sState) {
        internalState = sState;
        CameraController.log("setsVideoState state: "+ sState);
    }

    public static synchronized int getInternalState() {
        return internalState;
    }

    public static boolean isSwitching(){
        return switching;
    }

    public static void setRequestedState(int requestedState){
        CameraState.requestedState = requestedState;
    }

    public static int getRequestedState() {
        return requestedState;
    }

    public static void setOutVideoState(int sState) {
        outVideoState = sState;
        CameraController.log("setOutVideoState state: "+ sState);
    }

    public static void setSwitching(boolean switching){
        CameraState.switching = switching;
    }

}
