package it.mivatra.helper.ui.model;

/**
 * A row of a UITableView.
 */
public interface UITableViewCell {
	boolean isClickable();
}
