/*
 * Holder class with no fields and only a no-argument constructor.
 */
package com.sn.shome.app.activity;

class EmptyHolder {
    EmptyHolder(){}
}
