/*
 * Declares the settings a configuration service exposes on top of IVsipBaseService, mostly as
 * setter and getter pairs for media, network, port, logging and codec options. Flags are booleans;
 * modes, ports, levels and payload numbers are ints; the STUN server and one log level form are
 * strings. Codec lists go in as any Collection and come back as an ArrayList. commit is a separate
 * no-argument call, apart from every setter.
 */
package org.telnevio.vsip.service;

import java.util.ArrayList;
import java.util.Collection;

public interface IVsipConfigurationService extends IVsipBaseService {
	
	//媒体反馈
	void setMediaFeedback(int mediaFeedback);

	int getMediaFeedback();
	
	//保活
	void setKeepAlive(boolean isKeepAlive);

	boolean isKeepAlive();

	//注册包带user.phone
	void setRegistrationPacketsWith(boolean isWith);

	boolean isRegistrationPacketsWith();
	
	
	//呼出号码带user.phone
	void setCallPacketsWith(boolean isWith);

	boolean isCallPacketsWith();

	
	//SPC功能相关
	//IFrame重传
	void setIFrameRetransmission(boolean isRetransmission);

	boolean isIFrameRetransmission();

	//重传帧率
	void setIDR(int idr);

	int getIDR();

	void setDSCPValue(int value);

	int getDSCPValue();
	
	//回声消除尾长
	void setTailLength(int tailLength);

	int getTailLength();
	
	//RFC2833载荷
	void setRFC2833(int value);

	int getRFC2833();
	
	//H264载荷
	void setH264PAYLOAD(int value);	
	
	//STUN服务器配置
	void setStunServer(String server);

	String getStunServer();
	
	//直播保护FEC
	boolean isOpenFEC();
	
	void setOpenFEC(boolean isOpenFEC);
	
	// SessionTimer
	boolean isOpenSessionTimer();

	void setOpenSessionTimer(boolean isOpenSessionTimer);
	
	// NACK
	boolean isOpenNACK();

	void setOpenNACK(boolean isOpenNACK);
	
	//网络级语音增强
	boolean isOpenAGC();

	void setOpenAGC(boolean isOpenAGC);
	
	boolean isOpenICE();

	void setOpenICE(boolean isOpenICE);
	
	//线路
	void setOutgoingLine(int line);

	int getOutgoingLine();
	
	//DTMF模式
	void setDTMFMode(int DTMFMode);

	int getDTMFMode();
	
	void setRTPPort(int value);

	int getRTPPort();
	
	void setUDPPort(int udp);

	int getUDPPort();
	
	void setTCPPort(int tcp);

	int getTCPPort();
	
	boolean isOpenTCP();

	void setOpenTCP(boolean isOpenTCP);
	
	//日志
	void setLogLevel(int logLevel);
	
	int getLogLevel();
	
	/**
	 * setLevel and getLevel carry a log level as a String, next to the int form held by
	 * setLogLevel and getLogLevel.
	 */
	void setLevel(String level);
	
	String getLevel();
	
	/**
	 * Here and for Qos and ACL, the setter is named set<Name> while its getter is isOpen<Name>.
	 */
	void setIPCALL(boolean isOpenIPCALL);

	boolean isOpenIPCALL();
	
	//Qos功能
	void setQos(boolean enabled);

	boolean isOpenQos();
	
	boolean isOpenVAD();

	void setOpenVAD(boolean isOpenVAD);
	
	//加速
	int getProfile();

	void setProfile(int state);
	
	//日志颜色显示
	void setConsoleLogLevel(int level);
	
	int getConsoleLogLevel();
	
	//视频流转发
	boolean isTransform();
	
	void setTransform(boolean isTransformVideoStream);
	
	//视频保护编码
	void setVideoProtection(int nVideoProtectionCode);

	int getVideoProtection();

	//工频50hz、60hz
	void setOpenNS(boolean isOpenNS);

	boolean isOpenNS();
	//设置AccList
	void setACL(boolean isACL);

	boolean isOpenACL();
	
	/**
	 * The meaning of the int result is left to the implementation, and the collections are raw, so
	 * elements are untyped.
	 */
	int setAudioCodes(Collection audioCodes);

	ArrayList getAudioCodes();

	int setVideoCodes(Collection videoCodes);

	ArrayList getVideoCodes();

	/**
	 * commit returns nothing, so failures cannot be reported through its result.
	 */
	void commit();

}
