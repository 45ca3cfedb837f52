package com.renvovo.model;

import java.io.Serializable;

/**
 * Body of the pin-to-quick-view call; nothing in it is read.
 */
public class PinToQuickViewResponse implements Serializable {
}
