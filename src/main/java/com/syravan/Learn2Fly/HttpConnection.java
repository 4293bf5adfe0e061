package com.syravan.Learn2Fly;

/**
 * Connection to an HTTP resource; HttpsConnection builds on it.
 */
interface HttpConnection extends ContentConnection
{
}
