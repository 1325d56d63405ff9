/*
 * Serializable holder for one row of project search statistics: an id plus six string fields named
 * in pairs by the prefixes lj, sy and zr with the suffixes bj and sl. Values are stored as strings
 * exactly as set, so a caller doing arithmetic must parse them, and unset fields stay null.
 */
package com.app.entity;

import java.io.Serializable;

/**
 * 项目查询统计
 */
public class ServiceBJCXReport implements Serializable{
	private static final long serialVersionUID = 1L;
	
	
	private String id;	 
	private String ljbj;
	private String ljsl;
	private String sybj;
	private String sysl;
	private String zrbj;
	private String zrsl;
	 
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLjbj() {
		return ljbj;
	}
	public void setLjbj(String ljbj) {
		this.ljbj = ljbj;
	}
	public String getLjsl() {
		return ljsl;
	}
	public void setLjsl(String ljsl) {
		this.ljsl = ljsl;
	}
	public String getSybj() {
		return sybj;
	}
	public void setSybj(String sybj) {
		this.sybj = sybj;
	}
	public String getSysl() {
		return sysl;
	}
	public void setSysl(String sysl) {
		this.sysl = sysl;
	}
	public String getZrbj() {
		return zrbj;
	}
	public void setZrbj(String zrbj) {
		this.zrbj = zrbj;
	}
	public String getZrsl() {
		return zrsl;
	}
	public void setZrsl(String zrsl) {
		this.zrsl = zrsl;
	}

	
	   
}
