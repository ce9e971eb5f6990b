/*
 * An enum with three constants: ADD, DELETE and SELECTION.
 */
package org.calsaro.crtc.communication;

public enum RecievedMessageType {ADD,DELETE,SELECTION};
