/*
 * Checks how HttpSourceContainer maps a request path "/~<sid>/..." to a file. setRoots stores a
 * semicolon-separated list of roots for a session id, and the container's first source entry looks
 * in those roots in order, then in the global roots from XDC_ROV_HTTPROOTS, and refuses paths that
 * climb out of a root. setUp runs once for the class, so all tests share one source, one temp
 * folder and the static roots map, which they read by reflection.
 */
package com.ti.rov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.ccstudio.webcontent.ISource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpSourceContainerTest {

    private static File dir;
    private static File global;
    private static ISource source;

    @BeforeClass
    public static void setUp() throws Exception {
        TestPlugin.start();
        // The folder is made canonical because stored roots are compared as canonical paths, so a
        // temp folder reached through a symbolic link would otherwise not match.
        dir = Files.createTempDirectory("roots").toFile().getCanonicalFile();
        // The variable must name a folder before the run, since new File(null) throws
        // NullPointerException.
        global = new File(System.getenv("XDC_ROV_HTTPROOTS"));
        file(global, "g.txt");
        source = new HttpSourceContainer().getSourceEntries()[0];
    }

    /**
     * Each file holds its own name as content, and its parent folders are made first, so nested
     * names such as "x/a.txt" work.
     */
    private static File file(File folder, String name) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), name);
        return file;
    }

    /**
     * Gives null when the session id has no entry in the map.
     */
    private static String[] roots(String sid) throws Exception {
        Field map = HttpSourceContainer.class.getDeclaredField("sessionRootsMap");
        map.setAccessible(true);
        return (String[]) ((Map<?, ?>) map.get(null)).get(sid);
    }

    @Test
    public void sessionUrlResolvesUnderFirstRootThenGlobalRoots() throws Exception {
        File a = file(new File(dir, "one"), "x/a.txt");
        file(new File(dir, "two"), "x/a.txt");
        File b = file(new File(dir, "two"), "x/b.txt");
        // Both roots hold x/a.txt, and the copy under "one" is expected because it is listed
        // first; b.txt exists only under "two", so the lookup falls through to it.
        HttpSourceContainer.setRoots("1a2b", dir + "/one;" + dir + "/two");

        assertEquals(a, source.getPath("/~1a2b/x/a.txt").toFile());
        assertEquals(b, source.getPath("/~1a2b/x/b.txt").toFile());
        assertEquals(new File(global, "g.txt"), source.getPath("/~1a2b/g.txt").toFile());
        // Session "ffff" was never given roots, so only the global roots are searched.
        assertEquals(new File(global, "g.txt"), source.getPath("/~ffff/g.txt").toFile());
        assertEquals(new File("webcontents").getAbsoluteFile(), new HttpSourceContainer().getBaseDir().toFile());
    }

    @Test
    public void rootsAreCanonicalAbsoluteAndKeptOnceAndEmptyListClears() throws Exception {
        // Traced: "dir/one/.." becomes dir, "relative" is not absolute and leaves nothing, the
        // second dir is a duplicate, the empty entry is skipped and "dir/." is dir again, so one
        // root remains.
        HttpSourceContainer.setRoots("c", dir + "/one/..;relative;" + dir + ";;" + dir + "/.");
        assertArrayEquals(new String[] {dir.getPath()}, roots("c"));
        HttpSourceContainer.setRoots("c", "");
        assertNull(roots("c"));
    }

    @Test
    public void pathsOutOfARootAreRefused() throws Exception {
        file(dir, "outside.txt");
        file(new File(dir, "ab"), "x.txt");
        new File(dir, "a").mkdir();
        HttpSourceContainer.setRoots("d", dir + "/a");
        assertNull(source.getPath("/~d/../outside.txt"));
        // The root is dir/a, and dir/ab starts with the same text, so this is refused only if
        // containment is checked by whole path segments rather than by string prefix.
        assertNull(source.getPath("/~d/../ab/x.txt"));
    }

    @Test
    public void urlOfOneCharacterOrNoneGivesNull() {
        assertNull(source.getPath("/"));
        assertNull(source.getPath(""));
        assertNull(source.getPath(null));
    }
}
