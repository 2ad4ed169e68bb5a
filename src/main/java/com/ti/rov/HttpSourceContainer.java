package com.ti.rov;

import com.ti.ccstudio.webcontent.IHttpSourceContainer;
import com.ti.ccstudio.webcontent.ISource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/*
 * ti.rov.HttpSourceContainer is used to map URLs to file on disk
 *
 * It also saves and retrieves roots (search locations) into the
 * static hash map sessionRootsMap. The sessionRootsMap.get(sid) 
 * returns the list of roots for session "sid".
 * 
 * Each session (i.e, View instance) provides its current set of roots
 * to a worker (i.e., a thread handling one of its browser pages) by
 * including a url of the form:
 * 
 *     "http://127.0.0.1:%d/com.ti.rov/~" + myViewId + "/some/path"
 *     
 * This URL is then parsed to determine the view id and path, i.e., "myViewId"
 * and "some/path" in the above example.
 */
@SuppressWarnings("restriction") 
public class HttpSourceContainer implements IHttpSourceContainer {

    /* This map saves all the roots for all "active" File Viewers.
     * A file viewer saves its roots until it is closed (i.e., 
     * removed from workbench).
     */
    private static ConcurrentHashMap<String, String[]> sessionRootsMap = 
        new ConcurrentHashMap<String, String[]>();

    /* Search the given roots, in order, for a file at root + "/" + path.
     * If one exists, return a handle to the first such file; else return 
     * null.
     * 
     * Each candidate location is logged to System.out.
     */
    private static synchronized Path find(String path, String[] roots)
    {
        // Roots are tried in the order given and the first existing match wins, so an earlier root
        // shadows the same relative path under later ones.
        for (String root : roots) {
            String fullPath = root + "/" + path;
            System.out.println("    trying " + fullPath + " ...");
            // A path whose ".." segments lead out of the root is skipped. For example, root "/a"
            // with path "../b" normalizes to "/b", which is not under "/a".
            if (!isInside(root, fullPath)) {
                continue;
            }
            File file = new File(fullPath);
            if (file.exists()) {
                // If the canonical path cannot be resolved, the error is logged and the search
                // moves on to the next root instead of returning this match.
                try {
                    Path p = new Path(fullPath);
                    System.out.println("found: " + p.toFile().getCanonicalPath());
                    return p;
                }
                catch (IOException io) {
                    io.printStackTrace(System.out);
                }
            }
        }
        return null;
    }

    /* Return true if fullPath, once normalized, lies within root */
    private static boolean isInside(String root, String fullPath)
    {
        try {
            // Path.startsWith compares whole name elements, so "/ab/x" is not inside "/a". A
            // string that cannot form a path throws InvalidPathException and is treated as
            // outside.
            java.nio.file.Path base = Paths.get(root).toAbsolutePath().normalize();
            return Paths.get(fullPath).toAbsolutePath().normalize().startsWith(base);
        }
        catch (InvalidPathException e) {
            return false;
        }
    }

    /* Save the current set of roots ("search locations") for 
     * file viewer 'sid'.  The canonical path (if it can be
     * determined) of every absolute root is saved to the 
     * sessionRootsMap, without duplicates; warnings are logged
     * to System.out for roots that are not absolute paths.
     * An empty or null 'roots' removes all roots for 'sid'.
     * 
     * A file viewer saves its roots until it is closed (i.e., 
     * removed from workbench).
     */
    static synchronized void setRoots(String sid, String roots)
    {
        /* pre-process all roots passed to setRoots to 
         * ensure that file viewers work on all platforms.
         */
        ArrayList<String> rootsList = new ArrayList<String>();

        if (roots != null && roots.length() > 0) {
            // ";+" folds runs of separators, so "a;;b" gives two entries. A leading ";" still
            // yields an empty first entry, which is not absolute and is only logged.
            for (String str: roots.split(";+")) {
                File file = new File(str);
                if (file.isAbsolute()) {
                    String canonicalPath = str;
                    try {
                        // If canonicalization fails, the root is kept exactly as given.
                        canonicalPath = file.getCanonicalPath();
                    }
                    catch (IOException io) {
                        /* ignore exception */
                    }
                    
                    /* check for duplicates in rootsList */
                    boolean add = true;
                    // Duplicates are compared after canonicalization, so "/a/./b" and "/a/b" are
                    // stored once.
                    for (String dir : rootsList) {
                        if (dir.equals(canonicalPath)) {
                            add = false;
                            break;
                        }
                    }
                    
                    if (add == true) {
                        System.out.println("setRoots: added root(\"" + 
                            canonicalPath + "\") to sid " + sid);
                        rootsList.add(canonicalPath);
                    }
                }
                else {
                    System.out.println("warning: setRoots: ignoring non-absolute path'" + str + "' in sid " + sid);
                }
            } /* for each root in roots */
            // When every root was rejected, an empty array is still stored for sid, so later
            // lookups find the session and fall through to globalRoots.
            sessionRootsMap.put(sid, rootsList.toArray(new String[0]));
        }
        else {
            /* clear roots associated with sid */
            System.out.println("setRoots removing all roots for sid " + sid);
            sessionRootsMap.remove(sid);
        }
    }

    /* The plugin's "webcontents" directory (as an
     * org.eclipse.core.runtime.Path), returned as the base directory
     * of this source container.
     */
    private IPath baseDir = null;

    /* Global roots, as defined in
     *    - environment variable XDC_ROV_HTTPROOTS.
     */
    private String[] globalRoots = new String[]{};

    /* Construct a new HttpSourceContainer for use by all views */
    public HttpSourceContainer()
    {
        try {
            /* Construct the base directory from the plugin's
             * "webcontents" entry.
             */
            URL url = FileLocator.toFileURL(Activator.getDefault()
                    .getBundle().getEntry("webcontents"));
            // Roots saved per session are static and shared by all instances, but baseDir and
            // globalRoots are set per instance.
            baseDir = new Path(url.getPath());
            System.out.println("com.ti.rov: baseDir = " + baseDir
                    + ", url = " + url.toString());

            /*
             * Construct globalRoots from environment variable
             * XDC_ROV_HTTPROOTS "path1;path2;...".  The first path
             * has the highest precedence.
             */
            String xdcPath = System.getenv("XDC_ROV_HTTPROOTS");
            
            // A value of one character or less is ignored, leaving globalRoots empty.
            if (xdcPath != null && xdcPath.length() > 1) {
                globalRoots = xdcPath.split(";+");
            }
            System.out.println("com.ti.rov: globalRoots = "
                    + Arrays.toString(globalRoots));
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @see com.ti.ccstudio.webcontent.IHttpSourceContainer#getId()
     */
    public String getId()
    {
        return "com.ti.rov";
    }

    /**
     * @see com.ti.ccstudio.webcontent.IHttpSourceContainer#getBaseDir()
     */
    public IPath getBaseDir()
    {
        return baseDir;
    }

    /**
     * @see com.ti.ccstudio.webcontent.IHttpSourceContainer#getSourceEntries()
     */
    public ISource[] getSourceEntries()
    {
        List<ISource> result = new ArrayList<ISource>();

        /*
         * Request has the standard form: http://127.0.0.1:<port#>/path
         * 
         * Complication #1: "path" may contain the unique tag prefix:
         *   "~" + tag + "/"
         * The "tag" identifies a particular View that holds the key
         * for mapping the remaining 'path' string to a file on disk.
         * 
         * Complication #2: For an empty or single-character path,
         * we return null.
         */
        result.add(new ISource() {

            public IPath getPath(String url)
            {
                IPath result = null;

                // This also guarantees that charAt(1) below is in range.
                if (url == null || url.length() <= 1) {
                    return null;
                }

                /* Local vars path & roots hold the schemeless remote
                 * URL and possible match in local files, respectively.
                 */
                String path = url;
                String roots[] = new String[] {};

                /* Extract session id and path from url if possible,
                 * then lookup roots for this session, if any.
                 */
                String sid = "";

                if (url.charAt(0) == '/' && url.charAt(1) == '~') {
                    // The pattern takes "/~", lowercase hex digits and any following slashes. For
                    // example, "/~1a2b/some/path" gives url2 "some/path", sidPrefix "/~1a2b/" and
                    // sid "1a2b".
                    String url2 = url.replaceFirst("^/~[0-9a-f]*[\\/]*", "");
                    String sidPrefix = url.substring(0, url.length() - url2.length());

                    /* remove any '/' and '~' characters from sidPrefix */
                    sid = sidPrefix.replaceAll("[/\\~]", "");
                    
                    /* mark path AFTER session id (sid) prefix has been extracted */
                    path = url2;

                    /* an empty session id looks up the roots saved under "0" */
                    String[] list = sessionRootsMap.get(sid.length() == 0 ? "0" : sid);
                    if (list != null) {
                        roots = list;
                    }
                    else {
                        System.out.println("Error: HttpSourceContainer: bogus session id: " + 
                            sid + ", prefix: " + sidPrefix);
                    }
                }

                /* find url on disk, if possible */
                if (roots.length > 0 || globalRoots.length > 0) {
                    if (sid.length() > 0) System.out.print("sid " + sid + ": ");
                    System.out.println("looking for '"+ path + "' ...");
                }
                // Session roots take precedence. globalRoots are searched when there are no
                // session roots, the session id is unknown, or nothing matched.
                if (roots.length > 0) {
                    result = find(path, roots);
                }
                if (result == null) {
                    result = find(path, globalRoots);
                }
                return result;
            }
        });

        // There is always exactly one source entry, and it resolves every request.
        return result.toArray(new ISource[] {});
    }

    public String[] getWelcomeFiles()
    {
        // The names are listed in order of preference.
        return new String[]{"CCS7_index.html","index.html"};
    }
}
