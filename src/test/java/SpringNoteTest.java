/*
 * Starts a NoteServer on local port 18090 and points the springnote.url property at it, then
 * exercises the client. All tests share one static SpringNote, so listeners and pages added in one
 * test stay for the others.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.BeforeClass;
import org.junit.Test;
import rath.toys.springnote.*;

public class SpringNoteTest {
    static SpringNote note;

    @BeforeClass
    public static void start() throws Exception {
        NoteServer.main(new String[] {"18090"});
        System.setProperty("springnote.url", "http://127.0.0.1:18090");
        note = new SpringNote("test", "me", "key");
    }

    @Test
    public void doTestRunsEveryCall() throws Exception {
        note.addPage("__Test-API__", "old");
        final int[] finished = {0};
        // Counts only events where transferred equals total, so each completed transfer of known
        // length adds one, whatever its chunk count.
        note.addProgressListener(e -> finished[0] += e.getTransferred() == e.getTotal() ? 1 : 0);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            new TestActions(note).doTest();
        } finally {
            System.setOut(out);
        }
        // The run's stdout is captured so this check can search it for "ERROR".
        assertFalse(log.toString("UTF-8").contains("ERROR"));
        assertEquals(6, finished[0]);
        // Passes only if no page titled __Test-API__ remains after doTest, including the one added
        // above.
        for (PageMeta m : note.getPages()) {
            assertFalse(m.getName().equals("__Test-API__"));
        }
    }

    @Test
    public void titleSearchSkipsContent() throws Exception {
        Page p = note.addPage("제목", "본문 단어");
        // The word occurs only in the source, not in the title, so a title-only search must return
        // nothing.
        assertTrue(note.searchPages("단어", false).isEmpty());
        assertEquals(p.getId(), note.searchPages("단어", true).get(0).getId());
    }

    @Test(expected = NoteException.class)
    public void removingMissingPageFails() throws Exception {
        // The failing status reaches check, which throws NoteException.
        note.removePage(999999);
    }
}
