/*
 * Checks the size limits of PushDocumentBatch and how DocumentQueue merges and sends operations,
 * without any network. The queue is built with both limits at 3 and a sender that records each
 * pair of lists it is given. JUnit makes a new instance for each test method, so every test starts
 * with an empty queue and empty records.
 */
package com.garlanix.platformsdk.batching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlanix.platformsdk.exception.InvalidBatchException;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class BatchingRulesTest {

    private final List<List<PushDocument>> sentPushes = new ArrayList<>();
    private final List<List<DeleteDocument>> sentDeletes = new ArrayList<>();
    private final DocumentQueue queue = new DocumentQueueFactory().createDocumentQueue(3, 3, (pushes, deletes) -> {
        sentPushes.add(pushes);
        sentDeletes.add(deletes);
    });

    private static PushDocument document(String id, String title) throws Exception {
        PushDocument document = new PushDocument(id);
        document.setTitle(title);
        return document;
    }

    @Test
    void batchLimitsAreInclusive() throws Exception {
        // A batch may hold exactly 10 additions and 100 deletions; going past either limit, by
        // adding one item or by setting a longer list, throws InvalidBatchException.
        PushDocumentBatch batch = new PushDocumentBatch();
        batch.setAddOrUpdates(new ArrayList<>(Collections.nCopies(10, document("https://a", "A"))));
        assertThrows(InvalidBatchException.class, () -> batch.batchAddOrUpdate(document("https://b", "B")));
        assertThrows(InvalidBatchException.class,
                () -> batch.setAddOrUpdates(Collections.nCopies(11, document("https://a", "A"))));

        batch.setDeletes(new ArrayList<>(Collections.nCopies(100, new DeleteDocument("https://a", true))));
        assertThrows(InvalidBatchException.class, () -> batch.batchDelete(new DeleteDocument("https://b", true)));
        assertThrows(InvalidBatchException.class,
                () -> batch.setDeletes(Collections.nCopies(101, new DeleteDocument("https://a", true))));
    }

    @Test
    void laterOperationsOnAnIdReplaceEarlierOnes() throws Exception {
        // Trace: "second" replaces "first" for a; the deletion of b replaces its addition; the
        // later addition of c replaces its deletion. One send should carry [second, C] and [delete
        // b].
        queue.queueAddOrUpdateDocument(document("https://a", "first"));
        queue.queueAddOrUpdateDocument(document("https://a", "second"));
        queue.queueAddOrUpdateDocument(document("https://b", "B"));
        queue.queueDeleteDocument(new DeleteDocument("https://b", false));
        queue.queueDeleteDocument(new DeleteDocument("https://c", false));
        queue.queueAddOrUpdateDocument(document("https://c", "C"));
        queue.flushDocumentQueue();

        // Neither list reaches 3, so the flush makes the only send.
        assertEquals(1, sentPushes.size());
        assertEquals(List.of("second", "C"), List.of(sentPushes.get(0).get(0).getTitle(), sentPushes.get(0).get(1).getTitle()));
        assertEquals(1, sentDeletes.get(0).size());
        assertEquals("https://b", sentDeletes.get(0).get(0).getDocumentId().toString());
    }

    @Test
    void aFullQueueIsSentWithoutFlush() throws Exception {
        // After these three calls there are two deletions and one addition, neither at the limit
        // of 3, so nothing is sent yet.
        queue.queueDeleteDocument(new DeleteDocument("https://a", false));
        queue.queueAddOrUpdateDocument(document("https://b", "B"));
        queue.queueDeleteDocument(new DeleteDocument("https://c", false));
        assertTrue(sentPushes.isEmpty());

        // The third deletion fills its batch, and the whole queue goes out, including the pending
        // addition of b.
        queue.queueDeleteDocument(new DeleteDocument("https://d", false));
        assertEquals(1, sentPushes.get(0).size());
        assertEquals(3, sentDeletes.get(0).size());
    }
}
