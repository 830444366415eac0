package com.fennora.websdk;

public class WebSdkConstants {
    public static final String TAG = "ige_sdk";
}
