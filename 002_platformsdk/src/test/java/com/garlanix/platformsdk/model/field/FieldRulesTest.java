/*
 * Checks the rules Field enforces on names and on options for a given type, and how FieldMerger
 * combines a wanted field with an existing one. Rule violations surface as
 * InvalidParameterException.
 */
package com.garlanix.platformsdk.model.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidParameterException;

import org.junit.jupiter.api.Test;

class FieldRulesTest {

    @Test
    void namesAndOptionsAreCheckedAgainstTheType() {
        // Names with an uppercase letter or a leading digit are refused.
        assertThrows(InvalidParameterException.class, () -> new Field("Title"));
        assertThrows(InvalidParameterException.class, () -> new Field("1st"));

        // A LONG field starts with facet and sort on, cannot have its facet turned off, and
        // refuses stemming and a date format. The cache options are refused on a field of the
        // default type.
        Field number = new Field("count", FieldType.LONG);
        assertTrue(number.isFacet());
        assertTrue(number.isSortEnabled());
        assertThrows(InvalidParameterException.class, () -> number.setFacet(false));
        assertThrows(InvalidParameterException.class, () -> number.enableStemming(true));
        assertThrows(InvalidParameterException.class, () -> number.setDateFormat("yyyy"));
        assertThrows(InvalidParameterException.class, () -> new Field("text").setUseCacheForNumericQuery(true));
        assertThrows(InvalidParameterException.class, () -> new Field("text").setUseCacheForSort(true));
    }

    @Test
    void facetKindsExcludeEachOther() {
        // Turning on one kind of facet turns off whichever kind was on before.
        Field field = new Field("tags");
        field.setFacet(true);
        field.setMultiValueFacet(true);
        assertFalse(field.isFacet());
        field.setHierarchicalFacet(true);
        assertFalse(field.isMultiValueFacet());
        assertTrue(field.isHierarchicalFacet());
    }

    @Test
    void mergeKeepsTheMastersIdentityAndJoinsOptions() {
        Field master = new Field("tags");
        master.setDescription("wanted");
        master.setFacet(true);
        Field existing = new Field("tags", FieldType.STRING);
        existing.setMultiValueFacet(true);
        existing.setIncludeInQuery(false);
        existing.enableSort(true);

        // The merged field takes its type and options from the existing field (multi-value facet,
        // no query inclusion, sort) but its description from the master, so it no longer matches
        // the master.
        Field merged = new FieldMerger().nonDestructiveMerge(master, existing);

        assertEquals(FieldType.STRING, merged.getType());
        assertEquals("wanted", merged.getDescription());
        assertTrue(merged.isMultiValueFacet());
        assertFalse(merged.isFacet());
        assertFalse(merged.isIncludedInQuery());
        assertTrue(merged.isSortEnabled());
        assertFalse(merged.isEquivalentTo(master));
    }
}
