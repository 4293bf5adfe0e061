/*
 * Declares an HTTP connection that can also report its port.
 */
package com.syravan.Learn2Fly;

interface HttpsConnection extends HttpConnection
{

    public abstract int getPort();
}
