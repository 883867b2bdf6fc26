package com.jaldalix.kolkata.Utilities;

/**
 * A station field's filter when none other is set.
 */
public class DefaultSuggestionFilter implements SuggestionFilter {

    public DefaultSuggestionFilter(CustomAutoCompleteViewForStation field) {
    }
}
