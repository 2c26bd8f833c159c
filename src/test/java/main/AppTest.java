/*
 * Loads the application root on the JavaFX thread against an empty database, and checks that it
 * joins eleven tabs and that every table view in them has columns.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import javafx.scene.Parent;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import support.Fx;
import support.TestDb;

class AppTest {

	@Test
	void windowJoinsEveryScreen() throws Exception {
		TestDb.reset();
		Parent root = Fx.call(App::load);

		TabPane tabs = (TabPane) root.lookup(".tab-pane");
		assertEquals(11, tabs.getTabs().size());
		// Controllers that add their own columns have run initialize.
		long tables = tabs.getTabs().stream().flatMap(tab -> tab.getContent().lookupAll(".table-view").stream())
				.peek(table -> assertFalse(((TableView<?>) table).getColumns().isEmpty())).count();
		assertEquals(11, tables);
	}
}
