/*
 * Declares a one-method callback that receives a single int.
 */
package com.ralrelio.rainsounds;

interface OnPositionChangedListener {
    void onPositionChanged(int i);
}
