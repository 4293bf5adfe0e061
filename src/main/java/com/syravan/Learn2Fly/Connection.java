/*
 * Declares a connection type whose only operation, closing, may throw IOException.
 */
package com.syravan.Learn2Fly;

import java.io.IOException;

public interface Connection
{

	public void close() throws IOException;
	
}
