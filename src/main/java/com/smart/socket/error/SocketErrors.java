package com.smart.socket.error;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SocketErrors implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String WEB_SOCKET_ERR_UNKNOWN = "60501099";  
	
	private static Map<Integer, SocketErrorInfo> errorsByCode = new HashMap<Integer, SocketErrorInfo>();
	
	static {
		// 本地错误
		errorsByCode.put(-1, new SocketErrorInfo(60501098, -1, "推流服务未连接"));
		errorsByCode.put(-2, new SocketErrorInfo(60501097, -2, "推流连接关闭时出现了错"));
		errorsByCode.put(-3, new SocketErrorInfo(60501096, -3, "推流连接被刷新并关闭"));
		
		// 服务器错误
		errorsByCode.put(1000, new SocketErrorInfo(60501000, 1000, "推流连接正常关闭"));
		errorsByCode.put(1001, new SocketErrorInfo(60501001, 1001, "即将停止使用或断开网络连接"));
		errorsByCode.put(1002, new SocketErrorInfo(60501002, 1002, "服务器错误导致连接断开"));
		errorsByCode.put(1003, new SocketErrorInfo(60501003, 1003, "接收到了无法接受的数据类型而关闭连接"));
		errorsByCode.put(1005, new SocketErrorInfo(60501005, 1005, "没有收到状态码（由对方发送了一个空的关闭帧）"));
		errorsByCode.put(1006, new SocketErrorInfo(60501006, 1006, "连接被异常关闭，没有发送关闭帧"));
		errorsByCode.put(1007, new SocketErrorInfo(60501007, 1007, "接收到的消息数据不符合消息类型的要求导致关闭连接"));
		errorsByCode.put(1008, new SocketErrorInfo(60501008, 1008, "违反了策略而被关闭"));
		errorsByCode.put(1009, new SocketErrorInfo(60501009, 1009, "缓冲区过大而被关闭"));
		errorsByCode.put(1010, new SocketErrorInfo(60501010, 1010, "客户端终止连接"));
		errorsByCode.put(1011, new SocketErrorInfo(60501011, 1011, "务器遇到意外情况，无法完成请求"));
		errorsByCode.put(1012, new SocketErrorInfo(60501012, 1012, "服务正在重启"));
		errorsByCode.put(1013, new SocketErrorInfo(60501013, 1013, "服务过载"));
		errorsByCode.put(1014, new SocketErrorInfo(60501014, 1014, "服务端错误"));
		errorsByCode.put(1015, new SocketErrorInfo(60501015, 1015, "连接被关闭，TLS握手失败"));
		
		// 错误码1099,未知异常
		errorsByCode.put(1099, new SocketErrorInfo(60501099, 1099, "websocket未知异常"));
	
	}

	/**
	 * 根据错误码，返回SocketErrorInfo对象，具体可以查看errorsByCode，当实际WebSocket错误Code不在错误Map中时，返回默认未知错误值
	 * {@link SocketErrors} 
	 * @param socketErrorCode
	 * @return
	 */
	public static SocketErrorInfo getSocketErr(int socketErrorCode) {
		SocketErrorInfo socketErrorInfo = errorsByCode.get(socketErrorCode);
		if (errorsByCode.get(socketErrorCode) == null) {
			socketErrorInfo = errorsByCode.get(1099);
		}
		return socketErrorInfo;
	}
	
	/**
	 * 根据code码 ，绑定错误描述信息
	 *
	 */
	public static class SocketErrorInfo implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * SDK错误码
		 */
		private int sdkCode;
		/**
		 * WebSocket错误码
		 */
		private int socketCode;
		/**
		 * 错误描述
		 */
        private String errMsg;

		SocketErrorInfo(int sdkCode, int socketCode, String msg) {
			this.socketCode = socketCode;
			this.errMsg = msg;
			this.sdkCode = sdkCode;
		}

		public String getErrMsg() {
			return errMsg;
		}

		public int getSdkCode() {
			return sdkCode;
		}

		public int getSocketCode() {
			return socketCode;
		}

		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}

		public void setSdkCode(int sdkCode) {
			this.sdkCode = sdkCode;
		}

		public void setSocketCode(int socketCode) {
			this.socketCode = socketCode;
		}
	}

}
