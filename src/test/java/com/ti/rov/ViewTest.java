package com.ti.rov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* Needs a display (xvfb-run): the view's browser loads index.html from the stand-in server. */
public class ViewTest {

    private Shell shell;
    private View view;
    private Browser browser;
    private boolean loaded;

    @BeforeClass
    public static void startPlugin() throws Exception {
        TestPlugin.start();
    }

    @Before
    public void openView() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        view = new View();
        view.createPartControl(shell);
        browser = (Browser) shell.getChildren()[0];
        // The listener is added after createPartControl, which can already have set the URL. It
        // still hears about completion because the load event is delivered only while the loop
        // below dispatches events.
        browser.addProgressListener(new ProgressAdapter() {
            public void completed(ProgressEvent event) {
                loaded = true;
            }
        });
        shell.open();
        // Events are pumped for at most 20 seconds, and the thread sleeps whenever the queue is
        // empty. If loading never finishes, the assertion fails the setup.
        long end = System.currentTimeMillis() + 20000;
        while (!loaded && System.currentTimeMillis() < end) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
        assertTrue("page loaded", loaded);
    }

    @After
    public void closeView() {
        view.dispose();
        shell.dispose();
    }

    @Test
    public void browserHasAppIdDefaultFilterAndDragAndDrop() {
        assertEquals("com.ti.rov", browser.getData("APP_ID"));
        assertEquals("ROV Dashboards|*.rov.json", browser.getData("jxbrowser.file.extension.filters"));
        assertEquals(Boolean.TRUE, browser.getData("jxbrowser.dnd.enabled"));
        // evaluate hands back the value that the script returns.
        assertEquals("Runtime Object View", browser.evaluate("return document.title"));
    }

    @Test
    public void pageSetsRootsOfItsSession() throws Exception {
        File root = Files.createTempDirectory("root").toFile();
        Files.writeString(new File(root, "f.txt").toPath(), "f");
        // The same root is given twice. The session id is expected to be the hex hashCode of this
        // exact string, duplicate included, and resolving through that id must still find the
        // file.
        String roots = root + ";" + root;
        Object sid = browser.evaluate("rov_setRoots('" + roots + "'); return rov_getSessionId();");
        assertEquals(Integer.toHexString(roots.hashCode()), sid);
        assertEquals(new File(root, "f.txt"),
            new HttpSourceContainer().getSourceEntries()[0].getPath("/~" + sid + "/f.txt").toFile());
    }

    @Test
    public void pageRenamesView() {
        browser.evaluate("rov_setTitle('Dashboard')");
        assertEquals("Dashboard", view.getPartName());
    }

    @Test
    public void pageSetsFileFilterAndDefaultsAndEmptyFilterRestoresDefault() {
        // The two defaults are, in order, the initial upload path and the initial download path.
        browser.evaluate("rov_setFileFilter('Logs|*.log'); rov_setFileDefaults('/up', '/down')");
        assertEquals("Logs|*.log", browser.getData("jxbrowser.file.extension.filters"));
        assertEquals("/up", browser.getData("jxbrowser.file.upload.initial.path"));
        assertEquals("/down", browser.getData("jxbrowser.file.download.initial.path"));
        // An empty filter restores the default rather than storing an empty one.
        browser.evaluate("rov_setFileFilter('')");
        assertEquals("ROV Dashboards|*.rov.json", browser.getData("jxbrowser.file.extension.filters"));
    }
}
