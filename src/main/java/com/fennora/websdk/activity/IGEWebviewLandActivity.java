package com.fennora.websdk.activity;

/**
 * The web ad screen declared in landscape.
 */
public class IGEWebviewLandActivity extends WebviewActivity {
}
