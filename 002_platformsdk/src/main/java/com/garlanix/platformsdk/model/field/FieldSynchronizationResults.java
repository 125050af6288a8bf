package com.garlanix.platformsdk.model.field;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class is used as a container for the result of synchronizing Fields
 *
 */
public class FieldSynchronizationResults {

    /**
     * Each list keeps insertion order and accepts duplicates and null; nothing here checks them.
     */
    private final List<Field> fieldsToCreate = new ArrayList<>();
    private final List<Field> fieldsToUpdate = new ArrayList<>();
    private final List<Field> fieldsToRecreate = new ArrayList<>();
    private final List<Field> resultingFields = new ArrayList<>();

    /**
     * Add a Field to create
     *
     * @param field the field to add
     */
    public void addFieldToCreate(Field field) {
        fieldsToCreate.add(field);
    }

    /**
     * Return true when there are fields to create.
     * false otherwise
     *
     * @return has fields to create or not
     */
    public boolean hasFieldsToCreate() {
        return !fieldsToCreate.isEmpty();
    }

    /**
     * Return a list of fields that will be created.
     *
     * @return a list of all fields to create
     */
    public List<Field> getFieldsToCreate() {
        // This returns the live internal list, so changes made by the caller show up in this
        // object. The other list getters behave the same way.
        return fieldsToCreate;
    }

    /**
     * Add a Field to update
     *
     * @param field the field to add
     */
    public void addFieldToUpdate(Field field) {
        fieldsToUpdate.add(field);
    }

    /**
     * Return true when there are fields to update. False otherwise
     *
     * @return has field to update or not
     */
    public boolean hasFieldsToUpdate() {
        return !fieldsToUpdate.isEmpty();
    }

    /**
     * Return a list of fields that code needs to update
     *
     * @return a list of fields that code needs to update
     */
    public List<Field> getFieldsToUpdate() { return fieldsToUpdate; }

    /**
     * Add a Field to delete and recreate.
     *
     * @param field the field to use to recreate the on server data
     */
    public void addFieldToRecreate(Field field) {
        this.fieldsToRecreate.add(field);
    }

    /**
     * Return true when there are fields to delete and recreate.
     * @return has field to delete and recreate
     */
    public boolean hasFieldsToRecreate() {
        return !this.fieldsToRecreate.isEmpty();
    }

    /**
     * Return the names of the fields that the code needs to delete and recreate.
     * @return the names of the fields that the code needs to delete and recreate.
     */
    public List<String> getFieldNamesToRecreate() {
        // A new list is built on each call. Fields that share a name yield repeated names.
        return this.fieldsToRecreate.stream().map(Field::getName).collect(Collectors.toList());
    }

    /**
     * This adds the fields that was actually created and updated on the server
     *
     * @param field the field to add
     */
    public void addResultingField(Field field) {
        // Nothing is checked against the create, update or recreate lists; the caller decides what
        // counts as a resulting field.
        resultingFields.add(field);
    }

    /**
     * Returns fields that were actually created or updated on the server
     *
     * @return fields that were actually created or updated on the server
     */
    public List<Field> getResultingFields() {
        return resultingFields;
    }
}
