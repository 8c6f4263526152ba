package app.torlenix.congregation;

import android.app.Application;

import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationSettings;
import app.torlenix.congregation.providers.CongregationProviderManager;
import app.torlenix.netlib.providers.ProviderManager;

/**
 * Registers the congregation's providers and settings. The providers start before onCreate, so
 * their authorities are registered when the class loads.
 */
public class CongregationApplication extends Application {
	static {
		ProviderManager.set(CongregationProviderManager.get());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CongregationManager.set(new CongregationSettings(this));
	}
}
