package com.eltavik.jokecommon.bean;

/**
 * One entry of the asset funny.json: the joke's text and the address of its picture.
 */
public class ResultBean {

    private String content;
    private String url;

    public ResultBean(String content, String url) {
        this.content = content;
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
