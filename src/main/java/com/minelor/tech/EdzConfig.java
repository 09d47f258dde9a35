/*
 * Server host and port, kept as mutable public statics.
 */
package com.minelor.tech;

public class EdzConfig {

	public static String SERVER_IP = "wap.sample.example";
	public static int SERVER_PORT = 12322;

}
