/*
 * Maps a HandlerType to a new handler; both current types are covered, and calling init is left to
 * the caller.
 */
package com.sn.shome.lib.entity.handler;

/**
 * 根据类型返回消息处理者的工厂类。
 */
public class HandlerFactory {
	/**
	 * 根据类型，返回相应的处理者。
	 * @param type 指定的类型
	 * @return 消息处理者
	 */
	public static MessageHandler create(HandlerType type) {
		
		MessageHandler handler = null;
		
		switch(type) {
		case AlarmRecord:
			handler = new AlarmRecordHandler();
			break;
		case DoorBell:
			handler = new DoorBellHandler();
			break;
		}
		
		return handler;
	}
}
