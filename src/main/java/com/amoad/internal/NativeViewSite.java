/*
 * Base for ad sites that hold a context, sid, tag and view coder, with the coder starting as a
 * default instance; subclasses supply updateAd and clearAd.
 */
package com.amoad.internal;

import android.content.Context;

import com.amoad.AMoAdNativeViewCoder;

public abstract class NativeViewSite {
    final Context mContext;
    final String mSid;
    final String mTag;
    private AMoAdNativeViewCoder mCoder;

    NativeViewSite(Context context, String sid, String tag) {
        mCoder = new AMoAdNativeViewCoder();
        mContext = context;
        mSid = sid;
        mTag = tag;
    }

    void setViewCoder(AMoAdNativeViewCoder coder) {
        // Null keeps the current coder, so getViewCoder never returns null.
        if (coder != null) {
            mCoder = coder;
        }
    }

    AMoAdNativeViewCoder getViewCoder() {
        return mCoder;
    }

    public abstract void updateAd();
    public abstract void clearAd();
}
