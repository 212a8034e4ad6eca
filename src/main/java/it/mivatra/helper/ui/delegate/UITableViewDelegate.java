/*
 * Gives a table its row cells and its section header and footer views by position, hears row
 * selections, and receives exceptions the table reports.
 */
package it.mivatra.helper.ui.delegate;

import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellView;

public interface UITableViewDelegate {
	UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath);

	UITableViewCellView getViewForHeaderInSection(int section);

	UITableViewCellView getViewForFooterInSection(int section);

	void didSelectRowAtIndexPath(NLIndexPath indexPath);

	void manageUITableViewException(Exception e);
}
