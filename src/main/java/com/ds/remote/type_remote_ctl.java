package com.ds.remote;

/** Engine argument of key and search ioctls: device type ordinal, group and key value. */
public class type_remote_ctl {
	public byte device;
	public short group;
	public byte keyval;
}
