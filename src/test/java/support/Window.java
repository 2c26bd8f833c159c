package support;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;
import main.App;

/**
 * The program's window, loaded and shown through the start class, with lookups by fx:id.
 */
public class Window {
	public final Parent root;
	public final Stage stage;

	private Window(Parent root, Stage stage) {
		this.root = root;
		this.stage = stage;
	}

	public static Window open() throws Exception {
		return Fx.call(() -> {
			Parent root = App.load();
			Stage stage = new Stage();
			stage.setScene(new Scene(root));
			stage.show();
			return new Window(root, stage);
		});
	}

	/** A node of the top bar, or of the tab with that title, looked up on the JavaFX thread. */
	public <T extends Node> T find(String tab, String id) {
		if (Platform.isFxApplicationThread()) {
			return lookup(tab, id);
		}
		try {
			return Fx.call(() -> lookup(tab, id));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends Node> T lookup(String tab, String id) {
		Node base = root;
		if (tab != null) {
			TabPane tabs = (TabPane) root.lookup(".tab-pane");
			Tab found = tabs.getTabs().stream().filter(t -> t.getText().equals(tab)).findFirst().orElseThrow();
			tabs.getSelectionModel().select(found);
			base = found.getContent();
		}
		return (T) base.lookup("#" + id);
	}

	public void close() throws Exception {
		Fx.run(stage::close);
	}
}
