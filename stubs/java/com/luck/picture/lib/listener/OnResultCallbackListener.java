/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.listener.OnResultCallbackListener (the
 * library is not served by any registry).
 */
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
