package it.mivatra.helper.ui.model;

/**
 * The position of a row: its section and its row within the section.
 */
public class NLIndexPath {
	public int section;
	public int row;
}
