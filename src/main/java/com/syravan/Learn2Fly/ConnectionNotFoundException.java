/*
 * An IOException subtype, with constructors with and without a message.
 */
package com.syravan.Learn2Fly;

import java.io.IOException;

class ConnectionNotFoundException
extends IOException
{		
	public ConnectionNotFoundException()
	{	}

	public ConnectionNotFoundException(String s)
	{
		super(s);
	}
}
