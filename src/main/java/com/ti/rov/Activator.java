package com.ti.rov;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: the framework starts it, and getDefault()
 * returns the started instance.
 */
public class Activator extends AbstractUIPlugin {

    private static Activator plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public static Activator getDefault() {
        return plugin;
    }
}
