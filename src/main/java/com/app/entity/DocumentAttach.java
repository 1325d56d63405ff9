/*
 * Holds the metadata of one file attached to a Document: its ids, the name and type under which it
 * was saved, the original name and extension, and relative paths for the file and three sized
 * variants. It is a plain serializable bean whose setters store values as given, with no checks,
 * so unset fields stay null; NewsFragment reads the relative path as the image location for photo
 * headers.
 */
package com.app.entity;

import java.io.Serializable;

/**
 * 文章附件
 *  
 */
public class DocumentAttach  implements Serializable {
	 
	/**
	 * Fixed version id for Java serialization; change it only when the serialized form must stop
	 * matching older data.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;

    private String attachId;
    private String attachSaveName;// 保存的文件名称
    private String attachSaveType;// 保存类型
    private String attachSourceName;// 源文件名称
    private String attachSourceExt;// 源文件后缀名
    private String attachRelativePath;// 相对路径
    private String attachSmallRelativePath;// 小号相对路径
    private String attachMediumRelativePath;// 中号相对路径
    private String attachBigRelativePath;// 大号相对路径

    /**
     * Owning document; Document.getDocAttach returns a Set of these, and since this class does not
     * override equals or hashCode, set membership is by object identity.
     */
    private Document document;

    public String getAttachSaveType() {
		return attachSaveType;
	}

	public void setAttachSaveType(String attachSaveType) {
		this.attachSaveType = attachSaveType;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachSaveName() {
        return attachSaveName;
    }

    public void setAttachSaveName(String attachSaveName) {
        this.attachSaveName = attachSaveName;
    }

    public String getAttachSourceName() {
        return attachSourceName;
    }

    public void setAttachSourceName(String attachSourceName) {
        this.attachSourceName = attachSourceName;
    }

    public String getAttachSourceExt() {
        return attachSourceExt;
    }

    public void setAttachSourceExt(String attachSourceExt) {
        this.attachSourceExt = attachSourceExt;
    }

    /**
     * Used by NewsFragment as the image URL for both the header photo and the carousel entries.
     */
    public String getAttachRelativePath() {
        return attachRelativePath;
    }

    public void setAttachRelativePath(String attachRelativePath) {
        this.attachRelativePath = attachRelativePath;
    }

    public String getAttachSmallRelativePath() {
        return attachSmallRelativePath;
    }

    public void setAttachSmallRelativePath(String attachSmallRelativePath) {
        this.attachSmallRelativePath = attachSmallRelativePath;
    }

    public String getAttachMediumRelativePath() {
        return attachMediumRelativePath;
    }

    public void setAttachMediumRelativePath(String attachMediumRelativePath) {
        this.attachMediumRelativePath = attachMediumRelativePath;
    }

    public String getAttachBigRelativePath() {
        return attachBigRelativePath;
    }

    public void setAttachBigRelativePath(String attachBigRelativePath) {
        this.attachBigRelativePath = attachBigRelativePath;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
}
