package com.garlanix.platformsdk.batching;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.exception.BatchEntityType;
import com.garlanix.platformsdk.exception.InvalidBatchException;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.document.DeleteDocument;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Batch of documents to be batched in a same request to the Push API. Contains a list of addOrUpdate documents
 * and a list of delete documents.
 */
public class PushDocumentBatch implements Serializable {
    /**
     * Changing this value stops previously serialized batches from deserializing.
     */
    private static final long serialVersionUID = -8548942462840301430L;
    /**
     * Both lists start empty. The setters reject null, so neither field is ever null.
     */
    private List<PushDocument> addOrUpdate = new ArrayList<>();
    private List<DeleteDocument> delete = new ArrayList<>();

    /**
     * @return List<PushDocument>
     */
    public List<PushDocument> getAddOrUpdate() { return addOrUpdate; }

    /**
     * @return List<DeleteDocument>
     */
    public List<DeleteDocument> getDelete() { return delete; }

    /**
     * @param addOrUpdateDocuments List<PushDocument>
     * @throws InvalidBatchException if the batch size is above 10 items.
     */
    public void setAddOrUpdates(List<PushDocument> addOrUpdateDocuments) throws InvalidBatchException {
        // The caller's list is stored as is, not copied, so later changes by the caller show in
        // this batch.
        Precondition.notNull(addOrUpdateDocuments, "addOrUpdateDocuments");
        // The limit is inclusive. Exactly ADD_OR_UPDATE_BATCH_LIMIT items (10) are accepted.
        if (addOrUpdateDocuments.size() > Constants.ValueLimits.ADD_OR_UPDATE_BATCH_LIMIT) {
            throw new InvalidBatchException(
                    addOrUpdateDocuments.size(), Constants.ValueLimits.ADD_OR_UPDATE_BATCH_LIMIT,
                    BatchEntityType.AddOrUpdates);
        }

        addOrUpdate = addOrUpdateDocuments;
    }

    /**
     * @param deleteDocuments List<DeleteDocument>
     * @throws InvalidBatchException if the batch size is above 100 items.
     */
    public void setDeletes(List<DeleteDocument> deleteDocuments) throws InvalidBatchException {
        Precondition.notNull(deleteDocuments, "deleteDocuments");
        if (deleteDocuments.size() > Constants.ValueLimits.DELETE_BATCH_LIMIT) {
            throw new InvalidBatchException(
                    deleteDocuments.size(), Constants.ValueLimits.DELETE_BATCH_LIMIT, BatchEntityType.Deletes);
        }

        delete = deleteDocuments;
    }

    /**
     * @param addOrUpdate PushDocument
     * @throws InvalidBatchException if the batch size is already 10 items.
     */
    public void batchAddOrUpdate(PushDocument addOrUpdate) throws InvalidBatchException {
        Precondition.notNull(addOrUpdate, "addOrUpdate");
        // Uses >= because one more item is about to be added. With 10 items already batched, the
        // exception reports 11 against the limit of 10.
        if (this.addOrUpdate.size() >= Constants.ValueLimits.ADD_OR_UPDATE_BATCH_LIMIT) {
            throw new InvalidBatchException(
                    this.addOrUpdate.size() + 1, Constants.ValueLimits.ADD_OR_UPDATE_BATCH_LIMIT,
                    BatchEntityType.AddOrUpdates);
        }

        this.addOrUpdate.add(addOrUpdate);
    }

    /**
     * @param delete DeleteDocument
     * @throws InvalidBatchException if the batch size is already 100 items.
     */
    public void batchDelete(DeleteDocument delete) throws InvalidBatchException {
        Precondition.notNull(delete, "delete");
        // With 100 deletes already batched, the exception reports 101 against the limit of 100.
        if (this.delete.size() >= Constants.ValueLimits.DELETE_BATCH_LIMIT) {
            throw new InvalidBatchException(
                    this.delete.size() + 1, Constants.ValueLimits.DELETE_BATCH_LIMIT, BatchEntityType.Deletes);
        }

        this.delete.add(delete);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PushDocumentBatch that = (PushDocumentBatch) o;
        // Lists compare element by element in order, so the same documents in a different order
        // are not equal.
        return Objects.equals(addOrUpdate, that.addOrUpdate) &&
                Objects.equals(delete, that.delete);
    }

    @Override
    public int hashCode() {
        return Objects.hash(addOrUpdate, delete);
    }

    @Override
    public String toString() {
        return "PushDocumentBatch{" +
                "addOrUpdate=" + addOrUpdate +
                ", delete=" + delete +
                '}';
    }
}
