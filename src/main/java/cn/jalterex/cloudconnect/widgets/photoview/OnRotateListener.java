/*
 * Callback for a rotation gesture: angle in degrees around a focus point.
 */
package cn.jalterex.cloudconnect.widgets.photoview;

/**
 * 旋转监听
 */
interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
