package ch.talterio.jfw.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void comparesNumericallyWithinOneProductAndYear() {
        Version installed = new Version("gr.nat", "2026", "2.9.9");
        Version offered = new Version("GR.NAT ", "2026", "2.10.0");
        assertTrue(offered.isValid());
        assertTrue(offered.compareTo(installed) > 0);
        assertTrue(installed.compareTo(offered) < 0);
        assertEquals(0, offered.compareTo(new Version("gr.nat", "2026", "2.10.0")));
    }

    @Test
    public void otherProductOrYearComparesEqual() {
        Version a = new Version("gr.nat", "2026", "3.0.0");
        assertEquals(0, a.compareTo(new Version("gr.jur", "2026", "1.0.0")));
        assertEquals(0, a.compareTo(new Version("gr.nat", "2025", "1.0.0")));
    }

    @Test
    public void invalidVersionFallsBackToStringOrder() {
        Version broken = new Version("gr.nat", "2026", "2.x.3");
        assertFalse(broken.isValid());
        assertEquals("gr.nat 2026 0.0.0", broken.toString());
        assertTrue(broken.compareTo(new Version("gr.nat", "2026", "2.1.0")) > 0);
    }
}
