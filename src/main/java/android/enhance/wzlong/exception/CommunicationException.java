/*
 * Exception for failed remote calls. It carries either a numeric errorCode with its text and a
 * flag for a communication-level failure, or a string resource id with params that
 * StringUtil.getText turns into the message.
 */
package android.enhance.wzlong.exception;

import android.enhance.wzlong.utils.StringUtil;

/**
 * @描述: 通迅异常
 */
public class CommunicationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public static final int SUCCESSFUL_RESPONSED=0;
	public static final int NETWORK_BREAKED=1;
	public static final int RESPONSE_TIMEOUT=2;
	public static final int ROUTE_NOT_FOUND=3;
	public static final int SERVER_ERROR=4;
	public static final int UNKNOW_NETWORK_ERROR=5;
	public static final int NOT_BIND=6;
	public static final int USER_NOT_EXISTS=7;
	public static final int USER_HAS_NOT_POWER=8;
	public static final int USER_PWD_ERROR=9;
	public static final int USER_IS_FREEZED=10;
	/**
	 * Stays RESPONSE_TIMEOUT in the no-argument and resource-id constructors, which never assign
	 * it.
	 */
	public int errorCode=RESPONSE_TIMEOUT;
	public String errorData;
	
	public boolean errorInCommunication;
	public CommunicationException(){
		
	}
	public CommunicationException(int errorCode,String errorData,boolean errorInCommunication){
		super(errorData);
		this.errorCode=errorCode;
		this.errorData=errorData;
		this.errorInCommunication=errorInCommunication;
	}
	
	/**
	 * No message is passed to super, so getMessage() returns null here, and errorData also stays
	 * null.
	 */
	public CommunicationException(int errorCode,boolean errorInCommunication){
		this.errorCode=errorCode;
		this.errorInCommunication=errorInCommunication;
	}
	
	
	public CommunicationException(int errorDataId,String[] params){
		super(StringUtil.getText(errorDataId,params));
		this.resId=errorDataId;
		this.params=params;
	}
	public int resId;
	public String[] params;
	
	

}
