/*
 * Plain holder for one share request: title, body text, image URL, target URL and the name of a
 * callback method, filled by the full constructor or field by field.
 */
package com.telvolio.webapp.modes;

public class ShareItem {
    public String content;
    public String imageurl;
    public String targetUrl;
    public String title;
    public String callbackMethod;
    public ShareItem() {}

    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.title = title;
        this.callbackMethod = callbackMethod;
    }
}
