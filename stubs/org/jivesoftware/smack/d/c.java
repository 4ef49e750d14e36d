// Stand-in for the Smack 3.x client library (modified fork, short names): ProviderManager.
// a() registers an IQ provider, b() an extension provider, each by element name and namespace.
package org.jivesoftware.smack.d;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class c {
    private static final c INSTANCE = new c();

    private final Map<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> extensionProviders = new ConcurrentHashMap<String, Object>();

    public static c a() {
        return INSTANCE;
    }

    private static String key(String elementName, String namespace) {
        return "<" + elementName + "/><" + namespace + "/>";
    }

    public void a(String elementName, String namespace, Object provider) {
        // Only provider objects pass here; Smack also accepts an IQ class, which it fills by
        // reflection when parsing.
        if (!(provider instanceof a_2)) {
            throw new IllegalArgumentException("Provider must be an IQProvider");
        }
        iqProviders.put(key(elementName, namespace), provider);
    }

    public void b(String elementName, String namespace, Object provider) {
        // A class is rejected here too, unlike in Smack.
        if (!(provider instanceof b_2)
                && !(provider instanceof org.jivesoftware.smack.provider.PacketExtensionProvider)) {
            throw new IllegalArgumentException("Provider must be a PacketExtensionProvider");
        }
        extensionProviders.put(key(elementName, namespace), provider);
    }

    public Object getIQProvider(String elementName, String namespace) {
        return iqProviders.get(key(elementName, namespace));
    }

    public Object getExtensionProvider(String elementName, String namespace) {
        return extensionProviders.get(key(elementName, namespace));
    }
}
