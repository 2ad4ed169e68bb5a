package com.ti.rov;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserFunction;
import com.ti.browser.TIBrowserFactory;
import com.ti.ccstudio.webcontent.CCSHttpServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class View extends ViewPart {

    private ITIBrowser browser;
    private String sid;

    /* The views whose part control has been created and that are not yet disposed */
    private static final List<View> openViews = new ArrayList<View>();
    
    private final static String DEFAULT_FILTER = "ROV Dashboards|*.rov.json";
    
    /**
     * The ID of the view as specified by the extension.
     */
    public static final String ID = "com.ti.rov.View";

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl (Composite parent) {
        openViews.add(this);

        // Any failure of the reflective call falls back to the single-argument factory method.
        try {
            /* Attempt to create the browser via reflection */
            browser = (ITIBrowser)TIBrowserFactory.class.getMethod("createBrowser",
                    Composite.class, String.class, String.class)
                    .invoke(this.getSite(), parent, null, null);
        } catch (Exception e) {
            /* if that fails, fall back to the plain factory method */
            browser = TIBrowserFactory.createBrowser(parent);
        }
        
        browser.setData("APP_ID", "com.ti.rov");
        browser.setData("jxbrowser.file.extension.filters", DEFAULT_FILTER);

        browser.setData("jxbrowser.dnd.enabled", true);

        /* setup browser function for the purpose of determining a unique id for this
         * file viewer.
         */
        browser.addFunction("rov_getSessionId", 1, new ITIBrowserFunction() {
            // Returns null until rov_setRoots has been called.
            public String execute(Object[] args) {
                /* return the sessionId of this View */
                return sid;
            }
        });
        
        /* setup browser function for the purpose of setting the file dialog's
         * extension filter; an empty filter restores the default.
         */
        browser.addFunction("rov_setFileFilter", 1, new ITIBrowserFunction() {
            public String execute(Object[] args) {
                if (args.length >= 1 && args[0] instanceof String) {
                    String filter = (String)args[0];
                    // An empty string cannot serve as a filter, so the default is reinstated.
                    if (filter.length() == 0) {
                        filter = DEFAULT_FILTER;
                    }
                    browser.setData("jxbrowser.file.extension.filters", filter);
                }
                return null;
            }
        });

        /* setup browser function for the purpose of setting/updating View Title. */
        browser.addFunction("rov_setTitle", 1, new ITIBrowserFunction() {
            public String execute(Object[] args) {
                if (args.length >= 1 && args[0] instanceof String) {
                    setPartName((String)args[0]);
                }
                return null;
            }
        });

        /* rov_setRoots
         * Save the provided list of roots in this instance's context.
         * param: roots: ";" separated list of absolute file system paths.
         */
        browser.addFunction("rov_setRoots", 1, new ITIBrowserFunction() {
            public String execute(Object[] args) {
                if (args.length >= 1 && args[0] instanceof String) {
                    /* the session id is derived from the hash of the roots string */
                    sid = Integer.toHexString(args[0].hashCode());
                    System.out.println("com.ti.rov.View: session ID = " + sid);
                    // An empty string removes the roots stored under this sid, but sid itself
                    // keeps the new value.
                    HttpSourceContainer.setRoots(sid, (String)args[0]);
                }
                return null;
            }
        });

        /* rov_setFileDefaults
         * Save the default directories for subsequent upload and download operations.
         * Both the correctly spelled and the misspelled "jxbrwoser" keys are set.
         */
 	    browser.addFunction("rov_setFileDefaults", 1, new ITIBrowserFunction() {
	        public String execute(Object[] args) {
	            if (args.length >= 1 && args[0] instanceof String) {
	                System.out.println("jxbrowser.file.upload.initial.path = " + args[0]);
                    browser.setData("jxbrowser.file.upload.initial.path", args[0]);
                    browser.setData("jxbrwoser.file.upload.initial.path", args[0]);
	            }
	            if (args.length >= 2 && args[1] instanceof String) {
                    System.out.println("jxbrowser.file.download.initial.path= " + args[1]);
	                browser.setData("jxbrowser.file.download.initial.path", args[1]);
	                browser.setData("jxbrwoser.file.download.initial.path", args[1]);
	            }
	            return null;
	        }
	    });

        /* This is where we provide the default URL for our web content */
	    /* Note: any exception at this point has no impact on the rest
	     * of the browser's functionality. 
	     */
        try {
            int port = CCSHttpServer.getPort();
            // The "/com.ti.rov/" prefix matches HttpSourceContainer.getId(), so requests reach
            // that container.
            browser.setUrl("http://127.0.0.1:" + port + "/com.ti.rov/");
        }
        catch (Throwable e) {
            // Any failure, including an unavailable server port, loads this fixed page instead.
            browser.setUrl("http://www.vendor.example/");
        }
    }

    /**
     * Overridden from Object
     */
    protected void finalize() throws Throwable {
    }

    @Override
    public void dispose() {
        // browser is null if createPartControl never ran.
        if (browser != null) {
            browser.dispose();
        }
        openViews.remove(this);
        /* a closed view's roots go, unless another open view has the same session id */
        if (sid != null && openViews.stream().noneMatch(view -> sid.equals(view.sid))) {
            HttpSourceContainer.setRoots(sid, null);
        }
        super.dispose();
    }

    /**
     * Overridden from WorkbenchPart
     */
    public void setFocus() {
        if (browser != null) {
            browser.setFocus();
        }
    }
}
