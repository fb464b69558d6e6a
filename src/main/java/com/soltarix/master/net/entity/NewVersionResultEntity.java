package com.soltarix.master.net.entity;

/**
 * The newest version's details; description separates its lines with "<br />".
 */
public class NewVersionResultEntity {

	public String downloadUrl;
	public String description;
	public int version;
}
