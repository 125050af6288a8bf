package com.garlanix.platformsdk.model.field;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.helper.Precondition;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Field model. A field will be used first to create the field, then to interact
 * with an existing field. Some of the methods may throw exceptions if
 * some values are not correctly initialized or assigned to the object
 *
 */
public class Field implements Serializable {
    /**
     * Changing this value makes previously serialized Field instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6119859333706288206L;

    /**
     * A lowercase letter followed by up to 254 lowercase letters, digits or underscores, so names
     * are 1 to 255 characters long. For example "my_field2" matches, while "MyField", "2field" and
     * "my-field" do not.
     */
    private static final String FIELD_NAME_PATTERN = "^([a-z][a-z0-9_]{0,254})$";
    
    /**
     * The constructor applies this to every type, so even non-STRING fields carry ";" unless it is
     * overwritten.
     */
    private static final String DEFAULT_MULTI_VALUE_FACET_TOKENIZERS = ";";

    /**
     * In these message templates the first %s is the property name and the second is a field type
     * or, for the sort check, the word "sorted". For example CANNOT_BE_FALSE_FOR_FIELDS yields
     * "sort cannot be false for LONG fields".
     */
    private static final String IS_ONLY_APPLICABLE_TO_FIELDS = "%s is only applicable to %s fields";
    private static final String IS_NOT_APPLICABLE_TO_FIELDS = "%s is not applicable to %s fields";
    private static final String CANNOT_BE_FALSE_FOR_FIELDS = "%s cannot be false for %s fields";
    private static final String ONLY_APPLICABLE_FACET_AND_MULTI_VALUE_FACET = "%s property is only applicable to faceted and multi-value faceted fields";
    
    private String name;

    private FieldType type;

    /**
     * Options are boxed so that null can mean "not set", which toString shows as null. The is...
     * getters turn null into false.
     */
    private Boolean includeInQuery;
    private Boolean includeInResults;
    private Boolean mergeWithLexicon;

    private String description;

    private Boolean facet;
    private Boolean hierarchicalFacet;
    private Boolean multiValueFacet;
    private String multiValueFacetTokenizers;

    private Boolean sort;
    private Boolean stemming;
    private Boolean ranking;

    /**
     * Unlike the other flags this one is primitive, so it starts as false rather than null.
     */
    private boolean system;

    private String dateFormat;
    private Boolean smartDateFacet;
    
    private Boolean useCacheForComputedFacet;
    private Boolean useCacheForNestedQuery;
    private Boolean useCacheForNumericQuery;
    private Boolean useCacheForSort;

    /**
     * Constructor for a new {@link FieldType#STRING} field
     *
     * @param name the name of the field
     */
    public Field(String name) {
        this(name, FieldType.STRING);
    }

    /**
     * @param name the name of the field
     * @param type the type of the field
     */
    public Field(String name, FieldType type) {
        // The name is validated first, so an invalid name throws before any other state is set.
        // setType must run before any validating setter because the validators read the current
        // type. For non-STRING types it leaves facet and sort true, which matches the rule that
        // those cannot be false.
        setName(name);
        setType(type);
        setIncludeInQuery(true);
        setIncludeInResults(true);
        setMultiValueFacetTokenizers(DEFAULT_MULTI_VALUE_FACET_TOKENIZERS);
    }

    /**
     * Gets the type of the field
     *
     * @return the type of the field
     */
    public FieldType getType() {
        return type;
    }

    /**
     * Sets the type of the field
     *
     * @param type the {@link FieldType}. When setting the field type. The
     *        corresponding options are set following the table below.
     * 
     *         <table>
     *         <caption>Properties set when changing fields type</caption>
     *         <tr>
     *         <td></td>
     *         <td>useCacheForComputedFacet</td>
     *         <td>useCacheForNumericQuery</td>
     *         <td>simpleFacet</td>
     *         <td>isHierarchicalFacet</td>
     *         <td>isMultiValueFacet</td>
     *         <td>mergeWithLexicon</td>
     *         <td>ranking</td>
     *         <td>isSort</td>
     *         <td>isStemming</td>
     *         <td>dateFormat</td>
     *         <td>isSmartDateFacet</td>
     *         </tr>
     *         <tr>
     *         <td>STRING</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>null</td>
     *         <td>null</td>
     *         </tr>
     *         <tr>
     *         <td>DATE</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>yyyy-MM-dd'T'HH:mm:ss.SSSZ</td>
     *         <td>unchanged</td>
     *         </tr>
     *         <tr>
     *         <td>LONG</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         </tr>
     *         <tr>
     *         <td>LONG64</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         </tr>
     *         <tr>
     *         <td>DOUBLE</td>
     *         <td>unchanged</td>
     *         <td>unchanged</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>true</td>
     *         <td>null</td>
     *         <td>null</td>
     *         <td>null</td>
     *         </tr>
     *         </table>
     */
    public void setType(FieldType type) {
        // Nothing is validated here, and options set earlier are only partly reset. Moving to
        // STRING keeps facet and sort as they were, and neither branch touches
        // useCacheForNestedQuery or useCacheForSort. A null type takes the non-STRING and non-DATE
        // paths.
        this.type = type;
        if (type == FieldType.STRING) {
        	useCacheForComputedFacet = null;
        	useCacheForNumericQuery = null;
        } else {
        	// Non-STRING fields must be facets and sortable and may not keep STRING-only options,
        	// so those are forced here to agree with the validators below.
        	facet = true;
            hierarchicalFacet = null;
            multiValueFacet = null;
            mergeWithLexicon = null;
            ranking = null;
            sort = true;
            stemming = null;
        }
        // Any date format set earlier is overwritten, so call setDateFormat after setType.
        // smartDateFacet survives only when the new type is DATE.
        if (type == FieldType.DATE) {
            dateFormat = Constants.DefaultValues.DEFAULT_DATE_FORMAT;
        } else {
            smartDateFacet = null;
            dateFormat = null;
        }
    }

    /**
     * Gets the name of the field
     *
     * @return the name of the field
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the field
     *
     * @param name must be at most 255 characters, can only contain underscore,
     *        digits or lowercase letters and must start with a lowercase letter
     */
    public void setName(String name) {
        // Both checks run before the assignment, so a rejected name leaves the previous one in
        // place.
        Precondition.notBlank(name, "name");
        Precondition.mustMatch(name, "name", FIELD_NAME_PATTERN);

        this.name = name;
    }

    /**
     * The date format of this field
     *
     * @return the date format
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Optional. Sets the date format of the field. Only valid for {@link FieldType#DATE} fields
     *
     * @param dateFormat Optional. A valid formatting string for parsing the field value when it
     * represents a date.
     */
    public void setDateFormat(String dateFormat) {
        // On non-DATE fields only a non-blank format is rejected. Null or blank is accepted for
        // any type and stored as given.
        validateOnlyApplicableToDateField(dateFormat, "dateFormat");
        this.dateFormat = dateFormat;
    }

    /**
     * Gets the description of the field
     *
     * @return The description of the field.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Optional. Sets the description of the field
     *
     * @param description The description of the field.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Whether the field can be used in a facet.
     *
     * @return the value of the facet. Will return true if the server
     *         returned true, or if it was set to true
     */
    public Boolean isFacet() {
        // The return type is boxed, but the result is never null; an unset value reads as false.
        return Boolean.TRUE.equals(facet);
    }

    /**
     * Optional. Sets the field as a facet for the query. If user attempts to
     * set it to false, the method will throw an exception for non
     * {@link FieldType#STRING} fields
     *
     * @param facet whether the field is used in a facet
     */
    public void setFacet(boolean facet) {
        // False is rejected on non-STRING fields, where setType already made facet true.
        validateCannotBeFalseForNonStringField(facet, "facet");
        this.facet = facet;

        // On STRING fields, facet, hierarchical facet and multi-value facet are mutually
        // exclusive: turning one on switches the other two off. Turning one off leaves the others
        // unchanged.
        if (facet && this.type == FieldType.STRING) {
            this.hierarchicalFacet = false;
            this.multiValueFacet = false;
        }
    }

    /**
     * Whether the field is a hierarchical facet
     *
     * @return whether the field is a hierarchical facet. Will return true if
     *         the server returned true, or if it was set to true
     */
    public boolean isHierarchicalFacet() {
        return Boolean.TRUE.equals(hierarchicalFacet);
    }

    /**
     * Set a field to be a hierarchical facet. Only meaningful for {@link FieldType#STRING}
     *
     * @param isHierarchicalFacet whether the field should be a hierarchical facet
     */
    public void setHierarchicalFacet(boolean isHierarchicalFacet) {
        // Only true is rejected on non-STRING fields; false is stored for any type.
        validateOnlyApplicableToStringField(isHierarchicalFacet, "isHierarchicalFacet");
        this.hierarchicalFacet = isHierarchicalFacet;

        if (isHierarchicalFacet && this.type == FieldType.STRING) {
            this.facet = false;
            this.multiValueFacet = false;
        }
    }

    /**
     * Whether the field is a multi-value facet
     *
     * @return the value of the facet. Will return true if the server
     *         returned true, or if it was set to true
     */
    public boolean isMultiValueFacet() {
        return Boolean.TRUE.equals(multiValueFacet);
    }

    /**
     * Set a field to be a multi-value facet. Only meaningful for {@link FieldType#STRING}
     *
     * @param isMultiValueFacet whether the field should be a multi-value facet
     */
    public void setMultiValueFacet(boolean isMultiValueFacet) {
        // Each of the three facet setters clears the other two when given true, so the last one
        // called with true wins.
        validateOnlyApplicableToStringField(isMultiValueFacet, "isMultiValueFacet");
        this.multiValueFacet = isMultiValueFacet;

        if (isMultiValueFacet && this.type == FieldType.STRING) {
            this.facet = false;
            this.hierarchicalFacet = false;
        }
    }

    /**
     * Gets how multi-value are extracted from string
     *
     * @return The character or substring that defines how multi-value are
     *         extracted from string. Will return ";" by default. Only
     *         meaningful for {@link FieldType#STRING}
     */
    public String getMultiValueFacetTokenizers() {
        return multiValueFacetTokenizers;
    }

    /**
     * Sets the character or substring that defines how multi-value are
     * extracted from string. Must be defined only if it is a multi-value
     * faceted field of type {@link FieldType#STRING}
     *
     * @param multiValueFacetTokenizers Optional. The character or substring
     *        that defines how multi-value are extracted from string.
     */
    public void setMultiValueFacetTokenizers(String multiValueFacetTokenizers) {
    	// No validation is done, so any value, including null, is stored whatever the type or
    	// facet setting.
    	this.multiValueFacetTokenizers = multiValueFacetTokenizers;
    }

    /**
     * Whether the field is indexed and can be used in a query
     *
     * @return the value of the whether the field can be used in a query. Will result as true if the server
     *         returned true, or if it was set to true
     */
    public boolean isIncludedInQuery() {
        return Boolean.TRUE.equals(includeInQuery);
    }

    /**
     * Optional. Sets whether the field is indexed and can be used in a query
     *
     * @param includeInQuery whether the field is indexed and can be used in a
     *        query
     */
    public void setIncludeInQuery(boolean includeInQuery) {
        this.includeInQuery = includeInQuery;
    }

    /**
     * Whether the field is stored in the index and can be returned in the
     * search results.
     *
     * @return whether the field is stored in the index and can be returned in
     *         the search results. Will result as true if the server
     *         returned true, or if it was set to true
     */
    public boolean isIncludedInResults() {
        return Boolean.TRUE.equals(includeInResults);
    }

    /**
     * Optional. Whether the field is stored in the index and can be returned in
     * the search results.
     *
     * @param includeInResults whether the field is stored in the index and can
     *        be returned in the search results.
     */
    public void setIncludeInResults(boolean includeInResults) {
        this.includeInResults = includeInResults;
    }

    /**
     * Whether the field values are included in the query lexicon and can be
     * used for inline auto complete. Only meaningful for {@link FieldType#STRING}
     *
     * @return true if field values are included in the query lexicon. False
     *         otherwise.
     */
    public boolean isMergedWithLexicon() {
        return Boolean.TRUE.equals(mergeWithLexicon);
    }

    /**
     * Optional. Whether the field values are included in the query lexicon and
     * can be used for inline auto complete. Only meaningful for {@link FieldType#STRING}
     *
     * @param mergeWithLexicon whether the field values are included in the
     *        query lexicon and can be used for inline auto complete.
     */
    public void setMergeWithLexicon(boolean mergeWithLexicon) {
        // Only true is rejected on non-STRING fields. False can be set on any type and is then
        // stored as false rather than null. enableRanking and enableStemming follow the same rule.
        validateOnlyApplicableToStringField(mergeWithLexicon, "mergeWithLexicon");
        this.mergeWithLexicon = mergeWithLexicon;
    }

    /**
     * Whether the field can be used in the relevance engine. User will have to
     * add the field to the ranking expression for it to be used in the
     * relevance engine. Only meaningful for {@link FieldType#STRING} field, will return
     * false otherwise
     *
     * @return True if the field can be used in the relevance engine. False
     *         otherwise
     */
    public boolean isRankingEnabled() {
        return Boolean.TRUE.equals(ranking);
    }

    /**
     * Optional. Whether the field can be used in the relevance engine. User
     * will have to add the field to the ranking expression for it to be used in
     * the relevance engine. Only meaningful for {@link FieldType#STRING} field, will
     * throw an exception if set to true for other field types
     *
     * @param ranking whether the field can be used in the relevance engine.
     */
    public void enableRanking(boolean ranking) {
        validateOnlyApplicableToStringField(ranking, "ranking");
        this.ranking = ranking;
    }

    /**
     * Whether the field is exposed as a Smart Date facet
     *
     * @return whether the field is exposed as a Smart Date facet. Will return
     *         false, by default.
     */
    public boolean isSmartDateFacet() {
        return Boolean.TRUE.equals(smartDateFacet);
    }

    /**
     * Optional. Whether the field is exposed as a Smart Date facet. Only
     * available on {@link FieldType#DATE} fields. Will throw an exception if attempted
     * for a non {@link FieldType#DATE} field
     *
     * @param smartDateFacet whether the field is a date only and should be
     *        exposed as a Smart Date facet
     */
    public void setSmartDateFacet(boolean smartDateFacet) {
        // Only true is rejected for non-DATE fields. setType clears this value whenever the type
        // changes to anything but DATE.
        validateOnlyApplicableToDateField(smartDateFacet, "smartDateFacet");
        this.smartDateFacet = smartDateFacet;
    }

    /**
     * Whether the field is available in sort functions. Only meaningful for
     * {@link FieldType#STRING} field, will return true for other field types
     *
     * @return True if the field is a sort. Will return true if the
     *         server returned true, or if it was set to true. Will return false,
     *         by default.
     */
    public boolean isSortEnabled() {
        return Boolean.TRUE.equals(sort);
    }

    /**
     * Optional. Whether the field is available in sort functions. Only
     * meaningful for {@link FieldType#STRING} field. Cannot be set to false for
     * other field types
     *
     * @param sort Whether the field is available in sort functions
     */
    public void enableSort(boolean sort) {
        // On non-STRING fields only true is accepted.
        validateCannotBeFalseForNonStringField(sort, "sort");
        this.sort = sort;
    }

    /**
     * Whether stemming is enabled for this field.
     * Only meaningful for {@link FieldType#STRING} field, will return false for
     * other field types
     *
     * @return Whether stemming is enabled for this field
     */
    public boolean isStemmingEnabled() {
        return Boolean.TRUE.equals(stemming);
    }

    /**
     * Optional. Whether stemming is enabled for this field. Only meaningful for
     * {@link FieldType#STRING} field, will throw an exception if set to true for
     * other fields types
     *
     * @param stemming Whether stemming is enabled for this field
     */
    public void enableStemming(boolean stemming) {
        validateOnlyApplicableToStringField(stemming, "stemming");
        this.stemming = stemming;
    }

    /**
     * Whether the field is a system field.
     *
     * @return Whether the field is a system field.
     */
    public boolean isSystem() {
        return system;
    }

    /**
     * @return Whether the field should use cache to improve facet query
     *         performance.
     */
    public boolean isUsingCacheForComputedFacet() {
        return Boolean.TRUE.equals(useCacheForComputedFacet);
    }

    /**
     * Optional. Whether the field should use cache to improve facet query
     * performance. Only meaningful for {@link FieldType#LONG}, {@link FieldType#LONG64}, {@link FieldType#DOUBLE} or
     * {@link FieldType#DATE} field, will throw an exception if set to true for
     * {@link FieldType#STRING} fields
     *
     * @param useCacheForComputedFacet Whether the field should use cache to
     *        improve facet query performance
     */
    public void setUseCacheForComputedFacet(boolean useCacheForComputedFacet) {
        // The check reads the current type, so set the type before this option. Changing the type
        // to STRING clears it again.
        validateNotApplicableToStringField(useCacheForComputedFacet, "useCacheForComputedFacet");
        this.useCacheForComputedFacet = useCacheForComputedFacet;
    }

    /**
     * @return Whether the field should use the cache of nested query to improve performances
     */
    public boolean isUsingCacheForNestedQuery() {
        return Boolean.TRUE.equals(useCacheForNestedQuery);
    }

    /**
     * Optional. Whether the field should use cache to improve nested queries performance. Only meaningful
     * for faceted or multi-value faceted fields. Will throw an exception otherwise.
     *
     * @param useCacheForNestedQuery Whether the field should use cache to improve nested queries performance
     */
    public void setUseCacheForNestedQuery(boolean useCacheForNestedQuery) {
        // This depends on the current facet state, not on the type. Set facet or multi-value facet
        // to true first, or true is rejected here. A hierarchical facet alone does not qualify.
        validateOnlyApplicableForFacetOrMultiValueFacet(useCacheForNestedQuery, "useCacheForNestedQuery");
        this.useCacheForNestedQuery = useCacheForNestedQuery;
    }

    /**
     * @return Whether the field should use cached data to execute range queries.
     */
    public boolean isUsingCacheForNumericQuery() {
        return Boolean.TRUE.equals(useCacheForNumericQuery);
    }

    /**
     * Optional. Whether the field should use cached data to execute range queries. Only meaningful
     * for {@link FieldType#LONG}, {@link FieldType#LONG64}, {@link FieldType#DOUBLE} or {@link FieldType#DATE} field, will throw
     * an exception if set to true for {@link FieldType#STRING} fields.
     *
     * @param useCacheForNumericQuery Whether the field should use cached data to execute range queries.
     */
    public void setUseCacheForNumericQuery(boolean useCacheForNumericQuery) {
        validateNotApplicableToStringField(useCacheForNumericQuery, "useCacheForNumericQuery");
        this.useCacheForNumericQuery = useCacheForNumericQuery;
    }

    /**
     * @return Whether the field should use cache for improve sorting performances.
     */
    public boolean isUsingCacheForSort() {
        return Boolean.TRUE.equals(useCacheForSort);
    }

    /**
     * Optional. Whether the field should use cache for improve sorting performances.
     * Only meaningful for fields that are sortable ('sort' property is true).
     * Will throw an exception otherwise.
     *
     * @param useCacheForSort    Whether the field should use cache for improve sorting performances.
     */
    public void setUseCacheForSort(Boolean useCacheForSort) {
        // Sort must already be enabled when this is called, so on STRING fields call
        // enableSort(true) first. The argument is unboxed for the check, so null throws
        // NullPointerException before anything is stored.
        validateOnlyApplicableWhenSortIsEnable(useCacheForSort, "useCacheForSort");
        this.useCacheForSort = useCacheForSort;
    }

    /**
     * Checks if the field is equivalent to the property of another field
     *
     * @param otherField the field to compare with this instance
     * @return whether the field is equivalent to the property of another field
     */
    public boolean isEquivalentTo(Field otherField) {
        // This is looser than equals. It compares name, type, tokenizers and the facet, include,
        // ranking, query and cache options. It ignores description, dateFormat, smartDateFacet and
        // system. A null argument gives false.
        return otherField != null && this.areBasicAttributesEqualTo(otherField) && this.areOptionsEqualTo(otherField)
                && this.areCacheOptionsEqualTo(otherField);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the exact class check, a subclass instance is never equal to a Field.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Field field = (Field) o;
        // Most flags are compared through their getters, so null and false count as equal.
        // smartDateFacet is compared raw, so null and false differ there.
        return system == field.system &&
                Objects.equals(dateFormat, field.dateFormat) &&
                Objects.equals(description, field.description) &&
                isFacet() == field.isFacet() &&
                isHierarchicalFacet() == field.isHierarchicalFacet() &&
                isIncludedInQuery() == field.isIncludedInQuery() &&
                isIncludedInResults() == field.isIncludedInResults() &&
                isMergedWithLexicon() == field.isMergedWithLexicon() &&
                isMultiValueFacet() == field.isMultiValueFacet() &&
                Objects.equals(multiValueFacetTokenizers, field.multiValueFacetTokenizers) &&
                Objects.equals(name, field.name) &&
                isRankingEnabled() == field.isRankingEnabled() &&
                Objects.equals(smartDateFacet, field.smartDateFacet) &&
                isSortEnabled() == field.isSortEnabled() &&
                isStemmingEnabled() == field.isStemmingEnabled() &&
                type == field.type &&
                isUsingCacheForComputedFacet() == field.isUsingCacheForComputedFacet() &&
                isUsingCacheForNestedQuery() == field.isUsingCacheForNestedQuery() &&
                isUsingCacheForNumericQuery() == field.isUsingCacheForNumericQuery() &&
                isUsingCacheForSort() == field.isUsingCacheForSort();
    }

    @Override
    public int hashCode() {
        // Uses the same normalized values as equals so equal fields share a hash code
        return Objects.hash(dateFormat, description, isFacet(), isHierarchicalFacet(), isIncludedInQuery(), isIncludedInResults(), isMergedWithLexicon(), isMultiValueFacet(), multiValueFacetTokenizers,
                name, isRankingEnabled(), smartDateFacet, isSortEnabled(), isStemmingEnabled(), system, type, isUsingCacheForComputedFacet(), isUsingCacheForNestedQuery(), isUsingCacheForNumericQuery(), isUsingCacheForSort());
    }

    @Override
    public String toString() {
        // Raw boxed values are printed, so an unset option shows as null rather than false.
        return "Field{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", description='" + description + '\'' +
                ", system=" + system +
                ", facet=" + facet +
                ", hierarchicalFacet=" + hierarchicalFacet +
                ", multiValueFacet=" + multiValueFacet +
                ", multiValueFacetTokenizers='" + multiValueFacetTokenizers + '\'' +
                ", sort=" + sort +
                ", includeInQuery=" + includeInQuery +
                ", includeInResults=" + includeInResults +
                ", mergeWithLexicon=" + mergeWithLexicon +
                ", dateFormat='" + dateFormat + '\'' +
                ", smartDateFacet=" + smartDateFacet +
                ", ranking=" + ranking +
                ", stemming=" + stemming +
                ", useCacheForComputedFacet=" + useCacheForComputedFacet +
                ", useCacheForNestedQuery=" + useCacheForNestedQuery +
                ", useCacheForNumericQuery=" + useCacheForNumericQuery +
                ", useCacheForSort=" + useCacheForSort +
                '}';
    }

    /**
     * Compare if basic attributes are equal between two fields
     *
     * @param otherField the other field to compare
     * @return true if the fields are equals. False otherwise
     */
    private boolean areBasicAttributesEqualTo(Field otherField) {
        // StringUtils.equals is null-safe and treats two null names as equal.
        return StringUtils.equals(this.getName(), otherField.getName()) && this.getType() == otherField.getType();
    }

    /**
     * Compare if other properties are equal between two fields.
     *
     * @param otherField the other field to compare
     * @return true if other properties are equal. False otherwise.
     */
    private boolean areOptionsEqualTo(Field otherField) {
        return this.areFacetOptionsEqualTo(otherField) && this.areIncludeOptionsEqualTo(otherField) && this
                .areQueryOptionsEqualTo(otherField);
    }

    private boolean areQueryOptionsEqualTo(Field otherField) {
        return this.isMergedWithLexicon() == otherField.isMergedWithLexicon() &&
                this.isSortEnabled() == otherField.isSortEnabled() &&
                this.isStemmingEnabled() == otherField.isStemmingEnabled();
    }

    private boolean areFacetOptionsEqualTo(Field otherField) {
        return StringUtils.equals(this.getMultiValueFacetTokenizers(), otherField.getMultiValueFacetTokenizers()) &&
                this.isFacet() == otherField.isFacet() &&
                this.isMultiValueFacet() == otherField.isMultiValueFacet() &&
                this.isHierarchicalFacet() == otherField.isHierarchicalFacet();
    }

    private boolean areIncludeOptionsEqualTo(Field otherField) {
        return this.isIncludedInResults() == otherField.isIncludedInResults() &&
                this.isIncludedInQuery() == otherField.isIncludedInQuery() &&
                this.isRankingEnabled() == otherField.isRankingEnabled();
    }

    private boolean areCacheOptionsEqualTo(Field otherField) {
        return this.isUsingCacheForComputedFacet() == otherField.isUsingCacheForComputedFacet()
                && this.isUsingCacheForNestedQuery() == otherField.isUsingCacheForNestedQuery()
                && this.isUsingCacheForNumericQuery() == otherField.isUsingCacheForNumericQuery()
                && this.isUsingCacheForSort() == otherField.isUsingCacheForSort();
    }

    // Validation section

    private void validateCannotBeFalseForNonStringField(boolean value, String name) {
        // Passing true never throws here; only false on a non-STRING type does.
        if (this.type != FieldType.STRING && !value) {
            throw new InvalidParameterException(String.format(CANNOT_BE_FALSE_FOR_FIELDS, name, this.type));
        }
    }

    private void validateOnlyApplicableToStringField(boolean value, String name) {
        if (this.type != FieldType.STRING && value) {
            throw new InvalidParameterException(
                    String.format(IS_ONLY_APPLICABLE_TO_FIELDS, name, FieldType.STRING));
        }
    }

    private void validateOnlyApplicableToDateField(String value, String name) {
        // StringUtils.isNotBlank is false for null, empty and whitespace-only strings, so those
        // values pass on any type.
        if (this.type != FieldType.DATE && StringUtils.isNotBlank(value)) {
            throw new InvalidParameterException(
                    String.format(IS_ONLY_APPLICABLE_TO_FIELDS, name, FieldType.DATE));
        }
    }

    private void validateOnlyApplicableToDateField(boolean value, String name) {
        if (this.type != FieldType.DATE && value) {
            throw new InvalidParameterException(
                    String.format(IS_ONLY_APPLICABLE_TO_FIELDS, name, FieldType.DATE));
        }
    }

    public void validateNotApplicableToStringField(boolean value, String name) {
        if (this.type == FieldType.STRING && value) {
            throw new InvalidParameterException(
                    String.format(IS_NOT_APPLICABLE_TO_FIELDS, name, FieldType.STRING));
        }
    }

    private void validateOnlyApplicableForFacetOrMultiValueFacet(boolean value, String name) {
        // Because this reads the current facet flags, the outcome depends on the order in which
        // the setters were called.
        if (!this.isFacet() && !this.isMultiValueFacet() && value) {
            throw new InvalidParameterException(String.format(ONLY_APPLICABLE_FACET_AND_MULTI_VALUE_FACET, name));
        }
    }

    private void validateOnlyApplicableWhenSortIsEnable(boolean value, String name) {
        if (!this.isSortEnabled() && value) {
            throw new InvalidParameterException(String.format(IS_ONLY_APPLICABLE_TO_FIELDS, name, "sorted"));
        }
    }
}
