package ch.talterio.jastine.pub.gr.nat.evaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The text protocol of the local EVA connection (one command per line). */
public class ProtocolCommandTest {

	private static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsParametersOfACommandLine() throws Exception {
		ProtocolCommand cmd = new ProtocolCommand();
		InputStream in = in("\r\nFILE path=\"/tmp/a b.xml\", mode=\"readonly\"\r\nQUIT\n");
		assertTrue(cmd.readLine(in));
		cmd.parseParameters();
		assertEquals("FILE", cmd.getCommand());
		assertEquals("/tmp/a b.xml", cmd.getParameter("PATH"));
		assertEquals("readonly", cmd.getParameter("mode"));
		assertTrue(cmd.readLine(in));
		assertEquals("QUIT", cmd.getLine());
	}

	@Test
	public void backspaceRemovesTheLastCharacterAndBreakEndsTheLine() throws Exception {
		ProtocolCommand cmd = new ProtocolCommand();
		assertTrue(cmd.readLine(in("shox\bw 12\n")));
		cmd.parseSimple();
		assertEquals(Commands.SHOW, cmd.getCommand());
		assertEquals("12", cmd.getArgument());
		assertFalse(cmd.readLine(in("title abc\u0003\n")));
		assertFalse(cmd.hasCommand());
	}
}
