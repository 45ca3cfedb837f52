package com.renvovo.model;

import java.io.Serializable;

/**
 * Body of the logout call; nothing in it is read.
 */
public class LogoutResponse implements Serializable {
}
