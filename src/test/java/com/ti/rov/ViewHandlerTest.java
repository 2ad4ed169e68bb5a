/*
 * Checks that running ViewHandler twice asks the page both times to show View with secondary id
 * "0" and to activate it.
 */
package com.ti.rov;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

public class ViewHandlerTest {

    /* The workbench window and page are the host's; these record what the handler asks of them. */
    @Test
    public void executeShowsViewZeroAndAgainZeroWithoutMulticore() throws Exception {
        List<List<Object>> shown = new ArrayList<>();
        // Every call on the page, of any method, is recorded as its argument list, so the
        // assertion also shows that the page got no other calls.
        IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IWorkbenchPage.class}, (proxy, method, args) -> {
                shown.add(Arrays.asList(args));
                return null;
            });
        // Whatever the handler asks of the window, it gets the recording page back.
        IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IWorkbenchWindow.class}, (proxy, method, args) -> page);
        EvaluationContext context = new EvaluationContext(null, new Object());
        // The handler finds the window in the event's application context under this variable
        // name.
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
        ExecutionEvent event = new ExecutionEvent(null, Collections.emptyMap(), null, context);

        ViewHandler handler = new ViewHandler();
        handler.execute(event);
        handler.execute(event);

        // The arguments are those of showView(id, secondaryId, mode). Without multicore the second
        // run reuses id "0" rather than opening a second view.
        List<Object> viewZero = Arrays.asList(View.ID, "0", IWorkbenchPage.VIEW_ACTIVATE);
        assertEquals(Arrays.asList(viewZero, viewZero), shown);
    }
}
