// Stand-in for an Appnext SDK callback.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
