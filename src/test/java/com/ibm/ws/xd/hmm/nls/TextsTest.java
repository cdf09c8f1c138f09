/*
 * Tests the health manager's resource bundles, loaded without falling back to the default locale.
 * It checks that translated texts exist and that locales without a translation get the base text.
 * It checks that the French policy-location patterns use every placeholder and that every message
 * the reactions log has text.
 */
package com.ibm.ws.xd.hmm.nls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

/** The health manager's texts: HmmText with its translations, and the messages the reactions log. */
public class TextsTest {
    /**
     * Without fallback to the default locale, a lookup depends only on the requested locale and
     * its parents down to the base bundle, whatever locale the machine uses.
     */
    private static final ResourceBundle.Control NO_FALLBACK =
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

    private static ResourceBundle bundle(String name, Locale locale) {
        return ResourceBundle.getBundle("com.ibm.ws.xd.hmm.nls." + name, locale, NO_FALLBACK);
    }

    @Test
    public void translationsFallBackToHmmTextFormatAllTheirArgumentsAndTheLoggedMessagesExist() {
        assertEquals("Serverneustart", bundle("HmmText", Locale.GERMANY).getString("Reaction_Restart"));
        // No pt_PT translation exists, so the base HmmText bundle supplies the English text.
        assertEquals("server restart", bundle("HmmText", new Locale("pt", "PT")).getString("Reaction_Restart"));
        for (String key : new String[] { "HMS_Timeout_Hang_Symptom_Policy_Location", "HMS_Timeout_Symptom_Policy_Location",
                                         "HMS_Age_Symptom_Policy_Location", "HMS_Custom_Symptom_Policy_Location",
                                         "HMS_Storm_Drain_Symptom_Policy_Location" }) {
            String pattern = bundle("HmmText", Locale.FRENCH).getString(key);
            String text = MessageFormat.format(pattern, "p0", "p1", "p2", "p3", "p4", "p5");
            // Replacing each {n} with pn and each doubled quote with a single one must match
            // MessageFormat's output. For example, "in {0}" must become "in p0", so every
            // placeholder is a single digit from 0 to 5.
            assertEquals(pattern.replace("''", "'").replaceAll("\\{(\\d)\\}", "p$1"), text);
        }
        ResourceBundle messages = bundle("Messages", Locale.ROOT);
        for (String key : new String[] { "HMM_GENLERR", "HMA_PlanInvalid", "HMA_PlanFailed", "HMA_ActionCompleted",
                                         "HMA_ActionFailed", "HMA_ActionRetry" }) {
            // getString throws MissingResourceException when a key is absent, so each key must
            // exist and also have non-empty text.
            assertFalse(key, messages.getString(key).isEmpty());
        }
    }
}
