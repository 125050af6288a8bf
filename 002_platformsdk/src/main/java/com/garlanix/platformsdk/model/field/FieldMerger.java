package com.garlanix.platformsdk.model.field;

import com.garlanix.platformsdk.helper.Precondition;

/**
 * Helper methods to merge fields to extract their similarities.
 */
public class FieldMerger {

    /**
     * Extracts the similarities between two fields without breaking compliance with the master field
     * This keep the master field as the depositary of truth if there are divergences. It might result in
     * breaking compliance with the other field.
     *
     * The method is not commutative and present asymmetric behavior when switching masterField and other field
     *
     * @param masterField the master field to use as the depositary of truth
     * @param otherField the other field to compare to
     * @return a merged field holding similarities between fields. Will result in the name and the field type of the master field.
     */
    public Field nonDestructiveMerge(Field masterField, Field otherField) {
        // Both arguments must be non-null before anything is built.
        Precondition.notNull(masterField, "masterField");
        Precondition.notNull(otherField, "otherField");

        // Name and type always come from the master, and the constructor defaults are overwritten
        // below. The type is fixed first because every setter below validates against it.
        Field mergedField = new Field(masterField.getName(), masterField.getType());

        mergedField.setDescription(masterField.getDescription());
        mergedField.setIncludeInQuery(shouldIncludeInQuery(masterField, otherField));
        // Result visibility follows the master alone, while query inclusion needs both fields.
        mergedField.setIncludeInResults(masterField.isIncludedInResults());

        // These values come only from the master, whose type matches the merged field, so they
        // pass the type checks.
        mergedField.setMergeWithLexicon(masterField.isMergedWithLexicon());
        mergedField.enableRanking(masterField.isRankingEnabled());
        mergedField.enableStemming(masterField.isStemmingEnabled());

        // Order matters here. setMultiValueFacet(true) and setHierarchicalFacet(true) each clear
        // the flags set before them. So a hierarchical facet from either field overrides a
        // multi-value facet, and both override a plain facet.
        mergedField.setFacet(shouldBeFacet(masterField, otherField));
        mergedField.setMultiValueFacet(shouldBeMultiValueFacet(masterField, otherField));
        mergedField.setHierarchicalFacet(shouldBeHierarchicalFacet(masterField, otherField));
        mergedField.setMultiValueFacetTokenizers(masterField.getMultiValueFacetTokenizers());
        // Sort is enabled before setUseCacheForSort, which rejects true unless sort is already on.
        // In the same way, the facet flags above gate setUseCacheForNestedQuery.
        mergedField.enableSort(this.shouldBeSort(masterField, otherField));
        // Cache options come from the master alone; the other field's cache settings are ignored.
        mergedField.setUseCacheForComputedFacet(masterField.isUsingCacheForComputedFacet());
        mergedField.setUseCacheForNestedQuery(masterField.isUsingCacheForNestedQuery());
        mergedField.setUseCacheForNumericQuery(masterField.isUsingCacheForNumericQuery());
        mergedField.setUseCacheForSort(masterField.isUsingCacheForSort());
        return mergedField;
    }

    private boolean shouldIncludeInQuery(Field masterField, Field otherField) {
        // Only in query if both fields are in query.
        return masterField.isIncludedInQuery() && otherField.isIncludedInQuery();
    }

    private boolean shouldBeFacet(Field masterField, Field otherField) {
        // A multi-value facet excludes a plain facet, matching the exclusion enforced in Field.
        return !this.shouldBeMultiValueFacet(masterField, otherField) && (masterField.isFacet() || otherField.isFacet());
    }

    private boolean shouldBeMultiValueFacet(Field masterField, Field otherField) {
        // only the master field's type matters
        return masterField.getType() == FieldType.STRING && (masterField.isMultiValueFacet() || otherField.isMultiValueFacet());
    }

    private boolean shouldBeHierarchicalFacet(Field masterField, Field otherField) {
        // only the master field's type matters
        return masterField.getType() == FieldType.STRING && (masterField.isHierarchicalFacet() || otherField.isHierarchicalFacet());
    }

    private boolean shouldBeSort(Field masterField, Field otherField) {
        return masterField.isSortEnabled() || otherField.isSortEnabled();
    }
}
