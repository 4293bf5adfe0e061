/*
 * Joins InputConnection and OutputConnection in one type with no members of its own.
 */
package com.syravan.Learn2Fly;

interface StreamConnection extends InputConnection, OutputConnection
{
}
