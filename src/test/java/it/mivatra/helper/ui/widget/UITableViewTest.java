/*
 * Builds a UITableView from a two-section source and checks its view tree: section 0 holds one
 * custom button row, and section 1 holds standard rows. The rows array is the shared shape that
 * each test sets before commit. With rows[1] at 2 every cell is real; left at 3, it reaches a null
 * cell, which the table passes to the delegate as an exception. Taps are checked through the
 * selected index path.
 */
package it.mivatra.helper.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.mivatra.helper.R;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {
	private Activity activity;
	private UITableView table;
	private NLIndexPath selected;
	private Exception failure;
	/**
	 * JUnit makes a new instance for each test, so each test starts again from 1 and 3.
	 */
	private final int[] rows = { 1, 3 };

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		table = new UITableView(activity, null);
		Table source = new Table();
		// The fields are set directly, since the test shares the table's package.
		table.mDataSource = source;
		table.mDelegate = source;
	}

	private class Table implements UITableViewDataSource, UITableViewDelegate {
		public int getNumberOfSectionsInTableView(UITableView tableView) {
			return rows.length;
		}

		public int getNumberOfRowsInSection(int section) {
			return rows[section];
		}

		public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
			if (indexPath.section == 0) {
				Button button = new Button(activity);
				button.setText("custom");
				return new UITableViewCellView(button);
			}
			// Row 2 exists only while rows[1] is 3.
			if (indexPath.row == 2)
				return null;
			// The second row's title takes an opaque color, a negative int.
			UITableViewCellBase cell = indexPath.row == 0 ? new UITableViewCellBase() : new UITableViewCellBase() {
				// Overriding the getter is the only way to give a base cell a color.
				public int getColor() {
					return Color.RED;
				}
			};
			cell.setTitle("row " + indexPath.row);
			// Row 0 gets a subtitle and is clickable; row 1 has neither, so its subtitle and
			// chevron should be hidden.
			cell.setSubtitle(indexPath.row == 0 ? "sub" : null);
			cell.setClickable(indexPath.row == 0);
			return cell;
		}

		public UITableViewCellView getViewForHeaderInSection(int section) {
			TextView header = new TextView(activity);
			header.setText("section " + section);
			return new UITableViewCellView(header);
		}

		public UITableViewCellView getViewForFooterInSection(int section) {
			// No section has a footer.
			return null;
		}

		public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
			selected = indexPath;
		}

		public void manageUITableViewException(Exception e) {
			failure = e;
		}
	}

	private ViewGroup rowsOf(int section) {
		// Child 1 of the table holds one view per section, each with its rows under
		// R.id.sectionButtons.
		ViewGroup sections = (ViewGroup) table.getChildAt(1);
		return (ViewGroup) sections.getChildAt(section).findViewById(R.id.sectionButtons);
	}

	@Test
	public void buildsSectionsFromTheDataSourceAndRoutesTaps() {
		rows[1] = 2;
		table.commit();

		assertEquals(2, ((ViewGroup) table.getChildAt(1)).getChildCount());
		// The header view given by the delegate sits as the first child of R.id.sectionHeader.
		assertEquals("section 1", ((TextView) ((ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(1).findViewById(R.id.sectionHeader)).getChildAt(0)).getText().toString());
		assertEquals(2, rowsOf(1).getChildCount());
		View first = rowsOf(1).getChildAt(0);
		assertEquals("row 0", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("sub", ((TextView) first.findViewById(R.id.subtitle)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.chevron).getVisibility());
		View second = rowsOf(1).getChildAt(1);
		assertEquals(View.GONE, second.findViewById(R.id.subtitle).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.chevron).getVisibility());
		assertEquals(Color.RED, ((TextView) second.findViewById(R.id.title)).getCurrentTextColor());

		second.performClick();
		// A tap on the non-clickable row never reaches didSelectRowAtIndexPath.
		assertNull(selected);
		first.performClick();
		assertEquals(1, selected.section);
		assertEquals(0, selected.row);

		// A custom view row holds only its own view, and taps on it reach the delegate.
		ViewGroup container = (ViewGroup) rowsOf(0).getChildAt(0).findViewById(R.id.itemContainer);
		assertEquals(1, container.getChildCount());
		container.performClick();
		assertEquals(0, selected.section);
		// With rows[1] at 2 no cell is null, so the delegate hears no exception.
		assertNull(failure);
	}

	@Test
	public void roundedSectionsUseTheRoundedLayouts() {
		rows[1] = 2;
		table.setHasRoundedSection(true);
		table.commit();

		// Rounded sections give the rows container a background.
		assertNotNull(rowsOf(0).getBackground());
		assertEquals(2, rowsOf(1).getChildCount());
		rowsOf(1).getChildAt(0).performClick();
		assertEquals(1, selected.section);
	}

	@Test
	public void aNullCellGoesToTheDelegateAsAnException() {
		// rows[1] stays 3, so row 2 of section 1 comes back null.
		table.commit();

		assertNotNull(failure);
	}
}
