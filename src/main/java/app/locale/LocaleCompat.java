/*
 * Returns the configuration's locales: the full LocaleList on API 24 and later, and otherwise a
 * list built from the single legacy locale field.
 */
package app.locale;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

public final class LocaleCompat {
	public static LocaleListHolder getLocales(Configuration config) {
		if (Build.VERSION.SDK_INT >= 24) {
			LocaleList lPassedItem = config.getLocales();
			return new LocaleListHolder(new PlatformLocaleList(lPassedItem));
		}
		return LocaleListHolder.fromLocale(config.locale);
	}
}
