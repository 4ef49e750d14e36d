package com.sn.shome.lib.entity;

import android.graphics.Bitmap;

/**
 * 消息列表项的封装。
 */
public class MessageItem implements Comparable{
	
   public String conversationId; // the conversation the message is stored under
   public String receiver; //消息接收者
   public String sender;//消息发送者：发送者的Id，用户JID和设备DID
   public String jid; //用户jid或gw的did
   public String content;// 消息的文本内容
   public long timestamp;// 消息的发送接收时间
   public int direction;//消息的方向：1从外部到本地
   public int readState;// 已读(1) or 未读(0)
   public Bitmap avatar;//头像
   public String typeName;//消息的类型，由HandlerType类枚举
   public int category;//分类的类型
   public int count = 0;
   public int order;//显示的排序
   public int flag = 0;
   
   /**
    * Compares by order alone, ascending; every other field is ignored, so equal orders tie at 0.
    */
   public int compareOrder(MessageItem another){
	   return order == another.order ? 0 : (order > another.order ? 1 : -1);
   }
   @Override
   public int compareTo(Object o) {
	   // An argument that is not a MessageItem throws ClassCastException.
	   return compareOrder((MessageItem)o);
   }
}
