/*
 * Callback reporting a chosen filter as an int filterType code.
 */
package com.renvovo.interfaces;

public interface IOnRecordFilterValueClickListener {

    void OnRecordFilterValueClickListener(int filterType);
}
