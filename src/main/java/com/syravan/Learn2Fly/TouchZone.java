/*
 * Holds a plain rectangle, position and size, as package-level fields with no behaviour.
 */
package com.syravan.Learn2Fly;

class TouchZone {
    int width, height, x, y;
}
