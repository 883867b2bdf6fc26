package com.jaldalix.kolkata.Utilities;

/**
 * The filter of a station field's suggestions.
 */
public interface SuggestionFilter {
}
