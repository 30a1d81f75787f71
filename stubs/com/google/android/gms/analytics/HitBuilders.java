/*
 * Plain stand-in of com.google.android.gms.analytics.HitBuilders (Play Services analytics, retired
 * and not served): the builders accept a hit's fields and build the map that Tracker.send takes;
 * nothing is sent, so the map stays empty.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {

		@SuppressWarnings("unchecked")
		public T setCustomDimension(int index, String dimension) {
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}

	}

	/** Deprecated in the real library in favour of ScreenViewBuilder. */
	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder setCategory(String category) {
			return this;
		}

		public EventBuilder setAction(String action) {
			return this;
		}

		public EventBuilder setLabel(String label) {
			return this;
		}

		public EventBuilder setValue(long value) {
			return this;
		}

		public EventBuilder setCampaignParamsFromUrl(String utmParams) {
			return this;
		}

	}

}
