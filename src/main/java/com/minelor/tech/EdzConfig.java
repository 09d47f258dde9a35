package com.minelor.tech;

public class EdzConfig {

	public static final String SERVER_IP = "wap.sample.example";
	public static final int SERVER_PORT = 12322;

}
