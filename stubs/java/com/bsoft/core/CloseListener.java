package com.bsoft.core;

/** Stand-in for the bsoft core ad close callback. */
public interface CloseListener {
    void onClose();
}
