package com.ds.remote;

/** Engine argument: current air-conditioner group. */
public class type_CUR_group {
	public short group_arc;
}
