/*
 * Common base for configuration tasks, which ConfigManager runs on their own threads.
 */
package com.sn.shome.lib.config;

/**
 * 配置任务类
 */
public abstract class ConfigTask implements Runnable{

	public ConfigTask() {
		super();
	}

}
