/*
 * Gives a table its shape: the section count, then each section's row count.
 */
package it.mivatra.helper.ui.delegate;

import it.mivatra.helper.ui.widget.UITableView;

public interface UITableViewDataSource {
	int getNumberOfSectionsInTableView(UITableView tableView);

	int getNumberOfRowsInSection(int section);
}
