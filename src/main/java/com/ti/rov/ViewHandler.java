package com.ti.rov;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A command handler that opens the ROV view.
 */
public class ViewHandler extends AbstractHandler {

    /* The 'secondaryId' is a number that identifies an instance of the View.
     * Using the same 'secondaryId' will refer to the same instance. Using
     * a unique value will create a new instance.
     */  
    int secondaryId = 0;

    /**
     * The constructor.
     */
    public ViewHandler() {
    }

    public Object execute (ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        try {
            // The same secondaryId reactivates the existing view instead of creating another one.
            // The first view always gets "0".
            window.getActivePage().showView(View.ID, Integer.toString(secondaryId), IWorkbenchPage.VIEW_ACTIVATE);
            /* if in multicore environment, the next command opens a new
             * viewer; otherwise, the existing viewer is reused.
             */
            String multicore = System.getenv("XDC_ROV_MULTICORE");
            // Only the presence of the variable matters, so any value, even an empty one, counts.
            if (multicore != null) {
                // The increment happens after showView, so only the next command opens a new
                // instance.
                secondaryId++;
            }
        } catch (PartInitException e) {
            e.printStackTrace();
        }
        return null;
    }
}
