package main;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Opens the main window, which joins every screen in one tab pane.
 */
public class App extends Application {

	public static Parent load() throws IOException {
		return FXMLLoader.load(App.class.getResource("/Main.fxml"));
	}

	@Override
	public void start(Stage stage) throws IOException {
		stage.setTitle("Soccer odds");
		stage.setScene(new Scene(load()));
		stage.show();
	}
}
