/*
 * Callback told whether one permission was granted, with the request code used.
 */
package com.cysano.common.interfaces;

public interface PermissonCheckResultListener {
    void checkResult(boolean checkResult, int requestCode);
}
