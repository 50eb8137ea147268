// Stands in for XUpdate's com.xuexiang.xupdate.listener.OnUpdateFailureListener (outside library, no
// registry serves it).
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
