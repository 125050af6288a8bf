/*
 * Talks to the platform's field service: each public call validates its input, asks the builder
 * factory for a request bound to the shared config, and hands it to ServiceManagerBase, which runs
 * it and, for reads, maps the JSON body into a model. synchronizeFields builds on these calls. It
 * reads every page of existing fields and matches them to the wanted ones by name, ignoring case.
 * It then issues deletes, creates and updates in that order. No state changes after construction;
 * the four injected collaborators are checked through Precondition.
 */
package com.garlanix.platformsdk.manager;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.PlatformRequestException;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.model.field.Field;
import com.garlanix.platformsdk.model.field.FieldMerger;
import com.garlanix.platformsdk.model.field.FieldSynchronizationResults;
import com.garlanix.platformsdk.model.field.PaginatedFields;
import com.garlanix.platformsdk.request.field.CreateFieldsRequestBuilder;
import com.garlanix.platformsdk.request.field.DeleteFieldsRequestBuilder;
import com.garlanix.platformsdk.request.field.FieldRequestBuilderFactory;
import com.garlanix.platformsdk.request.field.GetFieldRequestBuilder;
import com.garlanix.platformsdk.request.field.GetFieldsRequestBuilder;
import com.garlanix.platformsdk.request.field.UpdateFieldsRequestBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldServiceManager {

    private static final Logger logger = LoggerFactory.getLogger(FieldServiceManager.class);

    private final GarlanixPlatformConfig config;
    private final FieldRequestBuilderFactory fieldRequestBuilderFactory;
    private final ServiceManagerBase serviceManagerBase;
    private final FieldMerger fieldMerger;

    @Inject
    public FieldServiceManager(
            GarlanixPlatformConfig config,
            FieldRequestBuilderFactory fieldRequestBuilderFactory,
            ServiceManagerBase serviceManagerBase,
            FieldMerger fieldMerger) {
        Precondition.notNull(config, "config");
        Precondition.notNull(fieldRequestBuilderFactory, "fieldRequestBuilderFactory");
        Precondition.notNull(serviceManagerBase, "serviceManagerBase");
        Precondition.notNull(fieldMerger, "fieldMerger");

        this.config = config;
        this.fieldRequestBuilderFactory = fieldRequestBuilderFactory;
        this.serviceManagerBase = serviceManagerBase;
        this.fieldMerger = fieldMerger;
    }

    public Field getField(String fieldName) throws PlatformRequestException {
        Precondition.notBlank(fieldName, "fieldName");

        GetFieldRequestBuilder getFieldRequestBuilder = fieldRequestBuilderFactory.createGetFieldRequestBuilder(config, fieldName);
        return serviceManagerBase.executeRequest(Field.class, getFieldRequestBuilder);
    }

    /**
     * Pages are counted from zero, and getFieldsFromAllPages starts at page 0.
     */
    public PaginatedFields getFields(int page) throws PlatformRequestException {
        Precondition.notNegative(page, "page");

        GetFieldsRequestBuilder getFieldsRequestBuilder = fieldRequestBuilderFactory.createGetFieldsRequestBuilder(config, page);
        return serviceManagerBase.executeRequest(PaginatedFields.class, getFieldsRequestBuilder);
    }

    public void createFields(List<Field> fields) throws PlatformRequestException {
        Precondition.notNull(fields, "fields");

        CreateFieldsRequestBuilder createFieldsRequestBuilder = fieldRequestBuilderFactory.createCreateFieldsRequestBuilder(config, fields);
        serviceManagerBase.executeRequest(createFieldsRequestBuilder);
    }

    public void updateFields(List<Field> fields) throws PlatformRequestException {
        Precondition.notNull(fields, "fields");

        UpdateFieldsRequestBuilder updateFieldsRequestBuilder = fieldRequestBuilderFactory.createUpdateFieldsRequestBuilder(config, fields);
        serviceManagerBase.executeRequest(updateFieldsRequestBuilder);
    }

    /**
     * Takes field names, not Field objects.
     */
    public void deleteFields(List<String> fields) throws PlatformRequestException {
        Precondition.notNull(fields, "fields");

        DeleteFieldsRequestBuilder deleteFieldsRequestBuilder = fieldRequestBuilderFactory.createDeleteFieldsRequestBuilder(config, fields);
        serviceManagerBase.executeRequest(deleteFieldsRequestBuilder);
    }

    /**
     * Returns the fields as they should look afterwards, new ones as given and existing ones
     * merged. The list comes from the local comparison, not from the server's replies.
     */
    public List<Field> synchronizeFields(List<Field> fields) throws PlatformRequestException {
        Precondition.notNull(fields, "fields");

        List<Field> resultingFields = new ArrayList<>();

        // An empty input list sends no request at all and returns an empty list.
        if (!fields.isEmpty()) {
            List<Field> existingFields = getFieldsFromAllPages();
            FieldSynchronizationResults fieldSynchronizationResults = computeFieldSynchronizationResults(fields, existingFields);

            // Deletion runs first because re-typed fields are also in the create list, so the
            // create step below runs only after the old fields with those names are removed.
            if (fieldSynchronizationResults.hasFieldsToRecreate()) {
                List<String> fieldNames = fieldSynchronizationResults.getFieldNamesToRecreate();
                logger.info(String.format("Deleting fields (%s) and will re-create them, since their type has changed.", fieldNames));
                deleteFields(fieldNames);
            }

            if (fieldSynchronizationResults.hasFieldsToCreate()) {
                List<Field> fieldsToCreate = fieldSynchronizationResults.getFieldsToCreate();
                logger.info(String.format("Creating %s fields.", fieldsToCreate.size()));
                createFields(fieldsToCreate);
            }

            // Updates come last. Any failing request throws PlatformRequestException and skips the
            // later steps, while the earlier steps stay applied.
            if (fieldSynchronizationResults.hasFieldsToUpdate()) {
                List<Field> fieldsToUpdate = fieldSynchronizationResults.getFieldsToUpdate();
                logger.info(String.format("Updating %s fields.", fieldsToUpdate.size()));
                updateFields(fieldsToUpdate);
            }

            resultingFields = fieldSynchronizationResults.getResultingFields();
        }

        return resultingFields;
    }

    /**
     * Sorts each wanted field into the create, recreate or update lists; nothing is sent to the
     * platform here.
     */
    private FieldSynchronizationResults computeFieldSynchronizationResults(List<Field> fieldsToSynchronize, List<Field> existingFields) {
        FieldSynchronizationResults result = new FieldSynchronizationResults();

        for (Field fieldToSynchronize : fieldsToSynchronize) {
            // Matching ignores case, so a wanted "Title" finds an existing "title", and only the
            // first match counts. Each duplicate name in the input is handled on its own, so two
            // absent fields with the same name both go into the create list.
            Field existingField = existingFields.stream()
                    .filter(field -> field.getName().equalsIgnoreCase(fieldToSynchronize.getName()))
                    .findFirst()
                    .orElse(null);

            if (existingField == null) {
    	        logger.debug(String.format("Field %s does not exist and will be created.", fieldToSynchronize.getName()));
                result.addFieldToCreate(fieldToSynchronize);
                result.addResultingField(fieldToSynchronize);

            } else {
                // From here on the merged field is what gets compared, created or updated; the
                // existing field is used only as the recreate entry.
                Field mergedField = fieldMerger.nonDestructiveMerge(fieldToSynchronize, existingField);

                // An update cannot change the type, so the existing field is queued for deletion
                // and the merged one for creation.
                if (mergedField.getType() != existingField.getType()) {
                    logger.debug(String.format("Field %s exists but is of type %s, it will be transformed into type %s.",
                            fieldToSynchronize.getName(), existingField.getType(), fieldToSynchronize.getType()));
                    result.addFieldToRecreate(existingField);
                    result.addFieldToCreate(mergedField);
                } else if (!existingField.isSystem() && !mergedField.isEquivalentTo(existingField)) {
                    logger.debug(String.format("Field %s will be updated since it is different from the existing field.\nExisting field: %s\nProvided field: %s",
                            mergedField.getName(), existingField, mergedField));
                    result.addFieldToUpdate(mergedField);
                }

                // Both the type-change branch and the same-type branch report the merged field as
                // the result.
                result.addResultingField(mergedField);
            }
        }

        return result;
    }

    /**
     * Collects every page. With getTotalPages() of 3, pages 0, 1 and 2 are fetched; after page 2
     * the counter reaches 3 and the loop ends.
     */
    private List<Field> getFieldsFromAllPages() throws PlatformRequestException {
        int page = 0;
        List<Field> fields = new ArrayList<>();

        while (true) {
            PaginatedFields result = getFields(page);

            // A null page, such as one parsed from an empty body, ends the walk with the fields
            // gathered so far.
            if (result == null) {
                break;
            }

            fields.addAll(result.getFields());

            // The counter is incremented before the comparison, so a total of 0 or 1 fetches page
            // 0 only.
            if (++page >= result.getTotalPages()) {
                break;
            }
        }

        return fields;
    }
}
