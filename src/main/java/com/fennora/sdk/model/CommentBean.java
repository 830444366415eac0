/*
 * Every field is a String, null until its setter runs, and nothing here parses or checks the
 * timings. Being Serializable lets lists of it travel inside the Serializable OfferBean, so any
 * field added here must be Serializable as well.
 */
package com.fennora.sdk.model;

import java.io.Serializable;

/**
 * A comment shown over an ad (com_name / com_talk) and the comment timings of the config (ms as text).
 */
public class CommentBean implements Serializable {
    /**
     * com_delay_time, com_show_time and com_switch_time are set independently; setting one does
     * not fill in the others.
     */
    private String com_delay_time;
    private String com_show_time;
    private String com_switch_time;
    /**
     * Show switch kept as text, not a boolean, so callers decide which values count as on.
     */
    private String com_if_show;
    private String com_name;
    private String com_talk;

    public String getCom_delay_time() {
        return com_delay_time;
    }

    public void setCom_delay_time(String com_delay_time) {
        this.com_delay_time = com_delay_time;
    }

    public String getCom_show_time() {
        return com_show_time;
    }

    public void setCom_show_time(String com_show_time) {
        this.com_show_time = com_show_time;
    }

    public String getCom_switch_time() {
        return com_switch_time;
    }

    public void setCom_switch_time(String com_switch_time) {
        this.com_switch_time = com_switch_time;
    }

    public String getCom_if_show() {
        return com_if_show;
    }

    public void setCom_if_show(String com_if_show) {
        this.com_if_show = com_if_show;
    }

    public String getCom_name() {
        return com_name;
    }

    public void setCom_name(String com_name) {
        this.com_name = com_name;
    }

    public String getCom_talk() {
        return com_talk;
    }

    public void setCom_talk(String com_talk) {
        this.com_talk = com_talk;
    }
}
