/*
 * Extends Connection with methods to open its input as a plain InputStream or a DataInputStream.
 */
package com.syravan.Learn2Fly;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

interface InputConnection extends Connection {
    DataInputStream openDataInputStream() throws java.io.IOException;

    InputStream openInputStream() throws java.io.IOException;
}
