/*
 * Serializable holder for one project search record: the receiving organisation's name, a project
 * code id and project text, each stored as given by its setter with no checks or defaults, so
 * unset fields stay null.
 */
package com.app.entity;

import java.io.Serializable;

/**
 * 项目查询
 */
public class ServiceBJCX implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String orgNameReceive;
	private String projectCodeId;
	private String projectText;
	
	public String getProjectCodeId() {
		return projectCodeId;
	}
	public void setProjectCodeId(String projectCodeId) {
		this.projectCodeId = projectCodeId;
	}
	public String getProjectText() {
		return projectText;
	}
	public void setProjectText(String projectText) {
		this.projectText = projectText;
	}
	public String getOrgNameReceive() {
		return orgNameReceive;
	}
	public void setOrgNameReceive(String orgNameReceive) {
		this.orgNameReceive = orgNameReceive;
	}

	
	  
}
