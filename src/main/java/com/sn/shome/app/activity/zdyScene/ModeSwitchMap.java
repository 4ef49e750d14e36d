/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sn.shome.app.activity.zdyScene;

class ModeSwitchMap {

}
