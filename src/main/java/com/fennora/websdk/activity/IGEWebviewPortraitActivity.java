package com.fennora.websdk.activity;

/**
 * The web ad screen declared in portrait.
 */
public class IGEWebviewPortraitActivity extends WebviewActivity {
}
