/*
 * Holds one update description parsed by VersionParser: the version code, name, download url, and
 * softName, the file name ApkDownloader writes under external storage. name has no getter and
 * appears only in toString.
 */
package com.minelor.update;

public class VersionInfo {

	private int code;
	
	private String name;
	
	private String url;
	
	private String softName;
	
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}



	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}



	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	@Override
	public String toString(){
		return "code=" + this.code + ";name=" + this.name + ";url=" + url + ";softname=" + softName;
	}
	
}
