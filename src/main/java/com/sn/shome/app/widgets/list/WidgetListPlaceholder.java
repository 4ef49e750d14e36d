/*
 * Empty package-private class with no fields or methods.
 */
package com.sn.shome.app.widgets.list;

class WidgetListPlaceholder {
}
