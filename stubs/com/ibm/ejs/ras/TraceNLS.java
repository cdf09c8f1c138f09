// Stand-in for the application server's com.ibm.ejs.ras.TraceNLS: reads a resource bundle
// and formats its messages. A missing bundle or key never throws: the caller's default
// (or the key itself) is returned instead.
package com.ibm.ejs.ras;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TraceNLS {
    // no fall-back to the JVM's default locale: a request for English gets the base bundle
    private static final ResourceBundle.Control NO_FALLBACK =
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

    private final String bundleName;

    private TraceNLS(String bundleName) {
        this.bundleName = bundleName;
    }

    public static TraceNLS getTraceNLS(String bundleName) {
        return new TraceNLS(bundleName);
    }

    /** The text of key, or the key itself if there is none. */
    public String getString(String key) {
        String text = lookup(key, Locale.getDefault());
        return text == null ? key : text;
    }

    /** The message of key formatted with args, or defaultMessage if there is none. */
    public String getFormattedMessage(String key, Object[] args, String defaultMessage) {
        String text = lookup(key, Locale.getDefault());
        if (text == null) {
            return defaultMessage;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    private String lookup(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle(bundleName, locale, NO_FALLBACK).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
