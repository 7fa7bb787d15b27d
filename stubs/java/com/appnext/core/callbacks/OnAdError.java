// Stand-in for an Appnext SDK callback.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
