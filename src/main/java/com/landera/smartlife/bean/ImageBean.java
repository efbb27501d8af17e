/*
 * Holds an image URL and a content text, each read and written through a plain getter and setter.
 */
package com.landera.smartlife.bean;

public class ImageBean {
    private String iamgeUrl;
    private String content;

    public String getIamgeUrl() {
        return iamgeUrl;
    }

    public void setIamgeUrl(String iamgeUrl) {
        this.iamgeUrl = iamgeUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
