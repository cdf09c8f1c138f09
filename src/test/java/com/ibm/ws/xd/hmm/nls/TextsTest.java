package com.ibm.ws.xd.hmm.nls;

import static org.junit.Assert.assertEquals;

import com.ibm.ejs.ras.TraceNLS;

import java.util.Locale;

import org.junit.Test;

public class TextsTest {
    private final TraceNLS text = TraceNLS.getTraceNLS("com.ibm.ws.xd.hmm.nls.HmmText");

    @Test
    public void hmmTextInEnglishAndTranslated() {
        assertEquals("server restart", text.getString("Reaction_Restart", Locale.ENGLISH));
        assertEquals("Serverneustart", text.getString("Reaction_Restart", Locale.GERMANY));
        assertEquals("server restart", text.getString("Reaction_Restart", new Locale("pt", "PT")));
    }

    @Test
    public void aMessageFormattedWithItsParameters() {
        assertEquals("The action plan for server node1/server1/cellA and condition memory is no longer valid.",
                     TraceNLS.getTraceNLS("com.ibm.ws.xd.hmm.nls.Messages")
                             .getFormattedMessage("HMA_PlanInvalid", new Object[] { "node1/server1/cellA", "memory" }, null));
    }
}
