/*
 * Callback interface with one method, isRunning, that receives an EventObject.
 */
package org.calsaro.crtc.communication;

import java.util.EventObject;

public interface CTCEventClassListener {

    public void isRunning(EventObject e);
}
