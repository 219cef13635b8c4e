package com.quavidex.wifiaudio.activity.cloud;
public class CloudSearchActivity extends android.app.Activity {}
