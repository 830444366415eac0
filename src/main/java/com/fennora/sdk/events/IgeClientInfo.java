/*
 * A mutable holder of step timestamps and two answer strings for one IGE ad. It is filled step by
 * step through the setters as the ad progresses, then read by ErrorData.toJsonObj when an
 * interrupt is reported.
 */
package com.fennora.sdk.events;

/**
 * Timestamps (ms) of the steps of one IGE ad, from the offer click to the game client's start, and
 * what the client answered to init and start. Reported with interrupts and client-info events.
 */
public class IgeClientInfo {
    /**
     * All times start at 0, so a step that was never reached reports 0 rather than being left out.
     */
    private long click_offer;
    private long view_appear;
    private long create_webview;
    private long load_h5_begin;
    private long load_h5_end;
    private long init_websdk_begin;
    private long init_websdk_end;
    private long start_websdk_begin;
    private long start_websdk_end;
    /**
     * The answer strings start as null; ErrorData.toJsonObj puts them with JSONObject.put, which
     * drops null values, so an unset answer leaves its key out entirely.
     */
    private String init_websdk_called;
    private String start_websdk_called;

    /**
     * Plain accessors with no checks and no ordering rule; calling a setter again overwrites the
     * value, and the last one wins.
     */
    public long getClick_offer() {
        return click_offer;
    }

    public void setClick_offer(long click_offer) {
        this.click_offer = click_offer;
    }

    public long getView_appear() {
        return view_appear;
    }

    public void setView_appear(long view_appear) {
        this.view_appear = view_appear;
    }

    public long getCreate_webview() {
        return create_webview;
    }

    public void setCreate_webview(long create_webview) {
        this.create_webview = create_webview;
    }

    public long getLoad_h5_begin() {
        return load_h5_begin;
    }

    public void setLoad_h5_begin(long load_h5_begin) {
        this.load_h5_begin = load_h5_begin;
    }

    public long getLoad_h5_end() {
        return load_h5_end;
    }

    public void setLoad_h5_end(long load_h5_end) {
        this.load_h5_end = load_h5_end;
    }

    public long getInit_websdk_begin() {
        return init_websdk_begin;
    }

    public void setInit_websdk_begin(long init_websdk_begin) {
        this.init_websdk_begin = init_websdk_begin;
    }

    public long getInit_websdk_end() {
        return init_websdk_end;
    }

    public void setInit_websdk_end(long init_websdk_end) {
        this.init_websdk_end = init_websdk_end;
    }

    public long getStart_websdk_begin() {
        return start_websdk_begin;
    }

    public void setStart_websdk_begin(long start_websdk_begin) {
        this.start_websdk_begin = start_websdk_begin;
    }

    public long getStart_websdk_end() {
        return start_websdk_end;
    }

    public void setStart_websdk_end(long start_websdk_end) {
        this.start_websdk_end = start_websdk_end;
    }

    public String getInit_websdk_called() {
        return init_websdk_called;
    }

    public void setInit_websdk_called(String init_websdk_called) {
        this.init_websdk_called = init_websdk_called;
    }

    public String getStart_websdk_called() {
        return start_websdk_called;
    }

    public void setStart_websdk_called(String start_websdk_called) {
        this.start_websdk_called = start_websdk_called;
    }
}
