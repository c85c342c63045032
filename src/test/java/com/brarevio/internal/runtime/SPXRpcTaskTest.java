/*
 * Checks how SPXRpcTask and SPXRuntime work together: building a task posts its call to the
 * runtime, and the runtime's deliver resolves or rejects the pending task whose call has the same
 * id. The test's call has id 7 and an empty body.
 */
package com.brarevio.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarevio.v4.exceptions.SPXException;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** The script side's part: takes the posted call and answers it. */
public class SPXRpcTaskTest {
    private final SPXRuntime runtime = new SPXRuntime();
    private final SPXRpc call = new SPXRpc("7", new JSONObject(), false);

    @Test
    public void theReplyWithTheCallsIdResolvesTheTask() throws Exception {
        SPXRpcTask task = new SPXRpcTask(call, runtime);
        assertEquals(Collections.singletonList(call), runtime.takePosted());

        // deliver returns whether a pending task had the message's id; id 8 matches none, so the
        // task stays pending.
        assertFalse(runtime.deliver(new SPXRpc("8", null, true), null));
        assertFalse(task.isDone());
        SPXRpc reply = new SPXRpc("7", new JSONObject().put("ok", 1), true);
        assertTrue(runtime.deliver(reply, null));

        // get returns the very reply object delivered, within one second.
        assertSame(reply, task.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void anErrorForTheCallRejectsTheTask() throws Exception {
        SPXRpcTask task = new SPXRpcTask(call, runtime);
        SPXException error = new SPXException("script failed");
        // An error delivered for id 7 fails the task even though the message is not a reply; get
        // wraps it in an ExecutionException whose cause is that same error.
        runtime.deliver(new SPXRpc("7", null, false), error);
        try {
            task.get(1, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertSame(error, e.getCause());
        }
    }
}
