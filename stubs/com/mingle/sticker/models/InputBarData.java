// Stands in for the maker's sticker library (not served): the sticker input bar's state.
package com.mingle.sticker.models;

public class InputBarData {
}
