/*
 * Declares a Connection that can also open raw and data output streams, either of which may throw
 * IOException.
 */
package com.syravan.Learn2Fly;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

interface OutputConnection extends Connection
{
    public OutputStream openOutputStream() throws IOException;
    public DataOutputStream openDataOutputStream() throws IOException;
}
