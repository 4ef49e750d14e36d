/*
 * Message kinds; each name is stored as MessageItem.typeName and selects a handler.
 */
package com.sn.shome.lib.entity.handler;

/**
 * 消息类型集合。
 */
public enum HandlerType {
	AlarmRecord, DoorBell;
}
