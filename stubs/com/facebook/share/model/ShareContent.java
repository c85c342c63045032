// Stand-in for the Facebook SDK (share): something to share; its text is what gets posted.
package com.facebook.share.model;

public abstract class ShareContent {
    public abstract String toPostText();
}
