// Stands in for the maker's sticker library (not served): a selected GIF's data.
package com.mingle.sticker.models;

public class GiphyData {
}
