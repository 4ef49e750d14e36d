/*
 * Defines a callback that receives raw command bytes from a search.
 */
package app.search;

public interface SearchSink {
    interface DataSink {
        void write(byte[] data);
    }
}
