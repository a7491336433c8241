package com.gd.core;

import java.util.HashMap;

/**
 * One request to the GD API, as an action makes it and gets it back with the reply: the path
 * (under the API's base URL), the request's id, the form body, the caller's own data, the class
 * the reply is parsed into and the parsed reply. The flags say what GDAction does around it:
 * show a loading dialog while it runs, show an error toast when it fails, offer to try again
 * when it fails, show the API's message when it answers with another code than 1000; the time
 * is its timeout in milliseconds.
 */
public class GDPostBean {

    private String url;
    private int id;
    private HashMap<String, String> bodyMap = new HashMap<String, String>();
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private Class<?> clazz;
    private Object obj;
    private boolean showLoading = true;
    private boolean handlerError = true;
    private boolean showRetry = true;
    private boolean handlerService = true;
    private int time = 15000;

    public GDPostBean(String url, int id) {
        this.url = url;
        this.id = id;
    }

    public GDPostBean(String url, int id, HashMap<String, String> bodyMap) {
        this(url, id);
        this.bodyMap = bodyMap;
    }

    public GDPostBean(String url, int id, HashMap<String, String> bodyMap, Class<?> clazz) {
        this(url, id, bodyMap);
        this.clazz = clazz;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public HashMap<String, String> getBodyMap() {
        return bodyMap;
    }

    public void setBodyMap(HashMap<String, String> bodyMap) {
        this.bodyMap = bodyMap;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isHandlerError() {
        return handlerError;
    }

    public void setHandlerError(boolean handlerError) {
        this.handlerError = handlerError;
    }

    public boolean isShowRetry() {
        return showRetry;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    public boolean isHandlerService() {
        return handlerService;
    }

    public void setHandlerService(boolean handlerService) {
        this.handlerService = handlerService;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
