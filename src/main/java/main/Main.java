package main;

import javafx.application.Application;

/**
 * Starts the program from the class path, where a main class that extends Application is refused.
 */
public class Main {

	public static void main(String[] args) {
		Application.launch(App.class, args);
	}
}
