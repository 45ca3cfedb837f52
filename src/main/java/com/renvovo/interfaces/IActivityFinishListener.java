/*
 * Single no-argument callback, onActivityFinished, for implementers to receive.
 */
package com.renvovo.interfaces;

public interface IActivityFinishListener {
    void onActivityFinished();
}
