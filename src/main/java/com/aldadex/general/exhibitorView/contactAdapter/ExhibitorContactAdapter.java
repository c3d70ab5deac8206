package com.aldadex.general.exhibitorView.contactAdapter;

/**
 * Type of ExhibitorInner's unused contact adapter field; the contacts are listed by
 * GeneralFragment.ChoiceListAdapter.
 */
public class ExhibitorContactAdapter {
}
