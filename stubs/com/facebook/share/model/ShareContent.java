package com.facebook.share.model;

/** Stand-in for Facebook Sharing: content a dialog shares. */
public abstract class ShareContent {
}
