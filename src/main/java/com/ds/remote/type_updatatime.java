package com.ds.remote;

/** Engine argument of HB_IOCTL_INIT: air-conditioner group and clock. */
public class type_updatatime {
	public short arc_group;
	public byte clk_hour;
	public byte clk_min;
}
