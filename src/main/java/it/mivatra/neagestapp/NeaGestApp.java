/*
 * Application subclass with an empty constructor and no added behaviour.
 */
package it.mivatra.neagestapp;

import android.app.Application;

public class NeaGestApp extends Application {

	public NeaGestApp() {

	}	

}
