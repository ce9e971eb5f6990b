/*
 * Handshake answers carried in the CHtype value: request, accept and reject.
 */
package org.calsaro.crtc.communication;

public enum Check_hand_type {REQUEST,ACCEPT,REJ};
