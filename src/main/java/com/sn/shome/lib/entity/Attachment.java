/*
 * Plain holder for one message attachment: file name, local path, remote URL, type, thumbnail, MD5
 * and raw bytes. The no-argument constructor leaves type at its default of 1.
 */
package com.sn.shome.lib.entity;

/**
 * 消息附件的封装。
 */
public class Attachment {
    public String name;
    public String path;
    public String url;
    public int type = 1;
    public String thumb;
    public String md5;
    public byte[] data;

    public Attachment() {
    }

    public Attachment(String name, String path, String url, int type,
            String thumbnail, String md5, byte[] data) {
        super();
        this.name = name;
        this.path = path;
        this.url = url;
        this.type = type;
        this.thumb = thumbnail;
        this.md5 = md5;
        this.data = data;
    }

}
