/*
 * Callback given a finished request, its status code and parsed response.
 */
package app.torlenix.netlib.tasks;

import app.torlenix.netlib.models.XmlRpcResponseObject;

public interface XmlRpcResultInterface {

    public void onRpcDone(String request, int status, XmlRpcResponseObject obj);

}
