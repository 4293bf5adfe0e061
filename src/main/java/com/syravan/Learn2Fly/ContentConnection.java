package com.syravan.Learn2Fly;

/**
 * Specialize stream connection for content-types.
 * In addition to the normal stream connection, there are methods to access
 * content-type specific fields like content-type, length, and encoding.
 */
interface ContentConnection
	extends StreamConnection
{
    /**
     * Returns the length of the content.
     *
     * @return The content length
     *
     */
    long getLength();
    
    /**
     * Returns the type of the content.
     *
     * @return The content-type
     *
     */
    String getType();
    
    /**
     * Returns the type of codification of the content.
     *
     * @return The content-encoding
     *
     */
    String getEncoding();

}
